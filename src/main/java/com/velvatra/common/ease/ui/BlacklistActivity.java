package com.velvatra.common.ease.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天黑名单：列出被拉黑的用户，点一个可移出黑名单
 */
public class BlacklistActivity extends EMBaseActivity {

    private final List<String> blacklist = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private View nodataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_black_list);
        nodataView = findViewById(R.id.nodata_tv);
        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, blacklist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                confirmRemove(blacklist.get(position));
            }
        });
        refresh();
    }

    private void refresh() {
        blacklist.clear();
        blacklist.addAll(EMContactManager.getInstance().getBlackListUsernames());
        adapter.notifyDataSetChanged();
        nodataView.setVisibility(blacklist.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void confirmRemove(final String username) {
        new AlertDialog.Builder(this)
                .setMessage("将 " + username + " 移出黑名单？")
                .setNegativeButton("取消", null)
                .setPositiveButton("移出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeOutBlacklist(username);
                    }
                })
                .show();
    }

    /**
     * 移出黑名单(聊天服务的调用会阻塞，放在子线程)
     */
    private void removeOutBlacklist(final String username) {
        new Thread(new Runnable() {
            public void run() {
                String error = null;
                try {
                    EMContactManager.getInstance().deleteUserFromBlackList(username);
                } catch (EaseMobException e) {
                    error = e.getMessage();
                }
                final String failure = error;
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (failure != null) {
                            ToastManager.getInstance(BlacklistActivity.this).show("移出失败：" + failure);
                        }
                        refresh();
                    }
                });
            }
        }).start();
    }
}
