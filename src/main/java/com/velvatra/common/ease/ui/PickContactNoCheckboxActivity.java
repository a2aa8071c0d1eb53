package com.velvatra.common.ease.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.velvatra.common.ease.DemoHelper;
import com.velvatra.commonlib.applib.easelib.easeui.domain.EaseUser;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.zenvotra.veducloud.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 选择一个聊天好友(无勾选框)：列出当前环信账号的好友，点一行交给子类的 onListItemClick，
 * contactAdapter.getItem(position) 即所选好友。
 */
public abstract class PickContactNoCheckboxActivity extends EMBaseActivity {

    protected ArrayAdapter<EaseUser> contactAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_pick_contacts);
        ListView listView = (ListView) findViewById(R.id.list);
        List<EaseUser> contactList = loadContacts();
        if (contactList.isEmpty()) {
            findViewById(R.id.nodata_tv).setVisibility(View.VISIBLE);
        }
        contactAdapter = new ArrayAdapter<EaseUser>(this, R.layout.ease_row_contact, contactList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.ease_row_contact, parent, false);
                }
                EaseUser user = getItem(position);
                // 按好友名排序后逐行显示，不分字母组
                convertView.findViewById(R.id.header).setVisibility(View.GONE);
                ((TextView) convertView.findViewById(R.id.name)).setText(user.getNick());
                EaseUserUtils.setUserWebAvatar(getContext(), user.getAvatar(), (ImageView) convertView.findViewById(R.id.avatar));
                return convertView;
            }
        };
        listView.setAdapter(contactAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });
    }

    /**
     * 点击了第 position 个好友
     */
    protected abstract void onListItemClick(int position);

    /**
     * 当前账号的好友(不含自己)，按显示名排序。没有昵称的好友以用户名作显示名(用副本，不改缓存中的资料)。
     */
    static List<EaseUser> loadContacts() {
        List<EaseUser> list = new ArrayList<EaseUser>();
        String me = EMChatManager.getInstance().getCurrentUser();
        for (EaseUser user : DemoHelper.getInstance().getContactList().values()) {
            if (user.getUsername() == null || user.getUsername().equals(me)) {
                continue;
            }
            if (TextUtils.isEmpty(user.getNick())) {
                EaseUser named = new EaseUser(user.getUsername());
                named.setNick(user.getUsername());
                named.setAvatar(user.getAvatar());
                user = named;
            }
            list.add(user);
        }
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(list, new Comparator<EaseUser>() {
            @Override
            public int compare(EaseUser a, EaseUser b) {
                return collator.compare(a.getNick(), b.getNick());
            }
        });
        return list;
    }
}
