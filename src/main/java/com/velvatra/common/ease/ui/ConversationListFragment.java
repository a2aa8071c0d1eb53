package com.velvatra.common.ease.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.easemob.chat.EMConversation;
import com.velvatra.commonlib.applib.easelib.easeui.ui.EaseConversationListFragment;

/**
 * 会话列表(消息页的“消息”)：点一个会话进入与对方的聊天。
 */
public class ConversationListFragment extends EaseConversationListFragment {

    @Override
    protected void setUpView() {
        super.setUpView();
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMConversation conversation = conversationList.get(position);
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("userId", conversation.getUserName());
                startActivity(intent);
            }
        });
    }
}
