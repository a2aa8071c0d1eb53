package com.melmevex.gwifi.library.functions.loading;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevex.gwifi.library.base.app.GBApplication;

/**
 * Main screen of the campus Wi-Fi library: the Wi-Fi network the device is on and whether the
 * library's session for the host's user is open.
 */
public class GBMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("校园WiFi");
        title.setTextSize(20);
        TextView state = new TextView(this);
        state.setText(stateText());
        root.addView(title);
        root.addView(state);
        setContentView(root);
    }

    private String stateText() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null || info.getNetworkId() == -1 ? null : info.getSSID();
        String network = ssid == null ? "未连接WiFi" : "当前WiFi：" + ssid.replace("\"", "");
        return network + "\n" + (GBApplication.getInstance().isLogin() ? "已登录" : "未登录");
    }
}
