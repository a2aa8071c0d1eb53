/*
 * Typed get and put helpers over one private preferences file. Each call fetches the file through
 * the application context, so any Context gives callers the same store.
 */
package com.velvatra.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings (login account, client type, switches...), all in one preferences file.
 */
public class SharedUtil {

    /**
     * Name of the preferences file.
     */
    public static final String FILE_NAME = "ezedu_config";

    private SharedUtil() {
    }

    private static SharedPreferences getSp(Context context) {
        // The application context keeps no Activity alive, and Android caches the instance per
        // file name, so fetching it on every call is cheap.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes to disk synchronously on the calling thread, and its success result is
        // dropped.
        getSp(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }
}
