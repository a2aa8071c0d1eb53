/*
 * Stand-in for the Umeng update SDK (not served by any registry): it keeps its settings, and an
 * update check finds no update, so nothing is shown.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    private static volatile boolean updateOnlyWifi = true;
    private static volatile boolean updateCheckConfig = true;

    private UmengUpdateAgent() {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateCheckConfig(boolean checkConfig) {
        updateCheckConfig = checkConfig;
    }

    /** Checks for a new version: there is none. */
    public static void update(Context context) {
        if (UpdateConfig.isDebug()) {
            Log.d("UmengUpdateAgent", "no update (wifi only: " + updateOnlyWifi + ")");
        }
    }
}
