package com.velvatra.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A preferences file chosen by name with init(), then read and written by key (e.g. the
 * "DeviceID" file with key "EquipmentID").
 */
public class SharedPrefData {

    private static SharedPreferences mSharedPreferences;

    private SharedPrefData() {
    }

    public static void init(Context context, String name) {
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns defValue when init has not been called.
     */
    public static String getString(String key, String defValue) {
        if (mSharedPreferences == null) {
            return defValue;
        }
        return mSharedPreferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        if (mSharedPreferences == null) {
            return;
        }
        mSharedPreferences.edit().putString(key, value).commit();
    }
}
