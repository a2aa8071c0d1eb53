package com.melmevex.gwifi.library.functions.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melmevex.gwifi.library.base.app.GBApplication;
import com.melmevex.gwifi.library.base.manager.LoginStateManager;

/**
 * When the device joins a Wi-Fi network while the library's session is open and the automatic
 * check is on, checks the user with the portal again. NET_AUTO_CHECK and NET_AUTO_CHECK_FINISH
 * are broadcast around each user-state check.
 */
public class CheckNetWorkReceiver extends BroadcastReceiver {
    public static final String NET_AUTO_CHECK = "com.melmevex.gwifi.action.NET_AUTO_CHECK";
    public static final String NET_AUTO_CHECK_FINISH = "com.melmevex.gwifi.action.NET_AUTO_CHECK_FINISH";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean onWifi = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        if (onWifi && GBApplication.getInstance().isLogin() && LoginStateManager.getInstance().mAutoCheckEnabled) {
            LoginStateManager.getInstance().checkUserState();
        }
    }
}
