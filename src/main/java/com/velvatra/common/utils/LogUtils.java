package com.velvatra.common.utils;

import android.util.Log;

/**
 * Log output of the app under one tag, or under the caller's tag.
 */
public class LogUtils {

    public static final String TAG = "eZedu";

    /**
     * Set to false to silence the app's log output.
     */
    public static boolean isDebug = true;

    private LogUtils() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
