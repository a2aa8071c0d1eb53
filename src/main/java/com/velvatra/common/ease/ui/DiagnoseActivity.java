package com.velvatra.common.ease.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.zenvotra.veducloud.R;

/**
 * 聊天诊断：当前版本、登录的聊天账号，以及是否连上聊天服务器
 */
public class DiagnoseActivity extends EMBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_diagnose);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        ((TextView) findViewById(R.id.tv_version)).setText(version == null ? "" : "V" + version);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String user = EMChatManager.getInstance().getCurrentUser();
        ((TextView) findViewById(R.id.tv_chat_user)).setText(user == null ? "未登录" : user);
        ((TextView) findViewById(R.id.tv_chat_state)).setText(EMChatManager.getInstance().isConnected() ? "已连接" : "未连接");
    }
}
