package com.melmevex.gwifi.library.functions.loading;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melmevex.gwifi.lib.R;
import com.melmevex.gwifi.library.base.activity.DialogHelper;
import com.melmevex.gwifi.library.base.app.GBApplication;
import com.melmevex.gwifi.library.base.gbInterface.LoginCallback;
import com.melmevex.gwifi.library.base.manager.LoginStateManager;
import com.melmevex.gwifi.library.util.DeviceInfoHelper;

/**
 * Main screen of the campus Wi-Fi library (gi_activity_gb_main): the Wi-Fi network the device is
 * on, whether the user is online, and 一键上网, which checks the user with the portal
 * (LoginStateManager); the portal's refusals come up as its dialogs.
 */
public class GBMainActivity extends DialogHelper {

    private TextView mOnlineState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gi_activity_gb_main);
        ((TextView) findViewById(R.id.title_main_tv)).setText("校园WiFi");
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String ssid = DeviceInfoHelper.from(this).getSsid();
        ((TextView) findViewById(R.id.wifi_state_info_tv)).setText(ssid.length() == 0 ? "未连接WiFi" : "当前WiFi：" + ssid);
        mOnlineState = (TextView) findViewById(R.id.online_state);
        mOnlineState.setText(GBApplication.getInstance().isLogin() ? "未认证" : "未登录");
        findViewById(R.id.one_key_connect_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog("正在认证...");
                LoginStateManager.getInstance().startCheck(new LoginCallback() {
                    @Override
                    public void onResult(boolean success) {
                        dismissProgressDialog();
                        mOnlineState.setText(success ? "已认证，可以上网" : "未认证");
                        // once online, a new Wi-Fi connection is checked again by itself
                        LoginStateManager.getInstance().mAutoCheckEnabled = success;
                    }
                });
            }
        });
    }
}
