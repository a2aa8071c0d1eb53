package com.velvatra.common.ease.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.velvatra.commonlib.applib.easelib.easeui.domain.EaseUser;

/**
 * 通讯录(消息页的“通讯录”)：当前账号的好友，点一个好友进入与他的聊天。
 */
public class ContactListFragment extends EaseContactListFragment {

    @Override
    protected void setUpView() {
        // 须在 super.setUpView 之前设置，列表的点击只在那里接上
        setContactListItemClickListener(new EaseContactListItemClickListener() {
            @Override
            public void onListItemClicked(EaseUser user) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("userId", user.getUsername());
                intent.putExtra("title", TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick());
                startActivity(intent);
            }
        });
        super.setUpView();
    }
}
