/*
 * Stand-in for the Umeng push SDK (not served by any registry): no push channel exists here. It
 * keeps whether push was enabled and whether the app has reported its start.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    private volatile boolean enabled;
    private volatile boolean appStarted;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public void onAppStart() {
        appStarted = true;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
