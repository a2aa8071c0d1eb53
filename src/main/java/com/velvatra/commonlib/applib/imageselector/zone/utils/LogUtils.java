package com.velvatra.commonlib.applib.imageselector.zone.utils;

import android.util.Log;

/**
 * Log helper of the zone package: messages go to logcat under one tag.
 */
public class LogUtils {

    private static final String TAG = "zone";

    public static void e(String msg) {
        Log.e(TAG, msg == null ? "null" : msg);
    }
}
