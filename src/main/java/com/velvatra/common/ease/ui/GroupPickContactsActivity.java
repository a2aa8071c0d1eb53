package com.velvatra.common.ease.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatra.commonlib.applib.easelib.easeui.domain.EaseUser;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择群成员：勾选好友后点“确定”，所选好友的环信用户名以 "newmembers"(String[]) 返回，
 * 结果为 RESULT_OK；返回键不带结果。"groupName" 为要建的群名，显示在标题上。
 */
public class GroupPickContactsActivity extends EMBaseActivity {

    private ListView listView;
    private List<EaseUser> contactList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_pick_contacts);
        String groupName = getIntent().getStringExtra("groupName");
        ((TextView) findViewById(R.id.tv_title)).setText(groupName == null ? "选择群成员" : "选择群成员(" + groupName + ")");
        findViewById(R.id.pick_save).setVisibility(View.VISIBLE);

        contactList = PickContactNoCheckboxActivity.loadContacts();
        if (contactList.isEmpty()) {
            findViewById(R.id.nodata_tv).setVisibility(View.VISIBLE);
        }
        List<String> names = new ArrayList<String>();
        for (EaseUser user : contactList) {
            names.add(user.getNick());
        }
        listView = (ListView) findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    /**
     * 确定：返回勾选的好友(可以一个也不选，群里只有群主)
     */
    public void save(View view) {
        List<String> members = new ArrayList<String>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < contactList.size(); i++) {
            if (checked != null && checked.get(i)) {
                members.add(contactList.get(i).getUsername());
            }
        }
        setResult(RESULT_OK, new Intent().putExtra("newmembers", members.toArray(new String[members.size()])));
        finish();
    }
}
