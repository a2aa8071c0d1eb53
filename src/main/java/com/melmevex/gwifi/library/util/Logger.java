/*
 * Writes debug lines to the Android log under the GWiFi tag.
 */
package com.melmevex.gwifi.library.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "GWiFi";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
