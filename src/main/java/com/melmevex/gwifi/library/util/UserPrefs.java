/*
 * Each accessor opens the private "gwifi_user" preferences file through GBApplication.instance(),
 * so every call depends on that application instance. Values are read anew on each call rather
 * than cached here. Setters store null as an empty string and write with apply(), which returns
 * before the change reaches disk. The tip-day map is stored as Gson JSON and read back through
 * JsonUtil2.
 */
package com.melmevex.gwifi.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmevex.gwifi.library.base.app.GBApplication;

import java.util.HashMap;

/**
 * What the library keeps of its user: the portal's session token, the user's phone, and the day
 * each phone was last shown the daily notice.
 */
public class UserPrefs {
    private static final String FILE = "gwifi_user";
    private static final UserPrefs INSTANCE = new UserPrefs();

    public static UserPrefs getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return GBApplication.instance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public String getUserToken() {
        return prefs().getString("userToken", "");
    }

    public void setUserToken(String token) {
        prefs().edit().putString("userToken", token == null ? "" : token).apply();
    }

    public String getPhone() {
        return prefs().getString("phone", "");
    }

    public void setPhone(String phone) {
        prefs().edit().putString("phone", phone == null ? "" : phone).apply();
    }

    public HashMap getTipDayMap() {
        return JsonUtil2.fromJson(prefs().getString("tipDays", ""), HashMap.class);
    }

    public void setTipDayMap(HashMap days) {
        prefs().edit().putString("tipDays", new com.google.gson.Gson().toJson(days)).apply();
    }
}
