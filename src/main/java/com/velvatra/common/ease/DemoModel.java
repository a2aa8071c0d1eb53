/*
 * Stores the chat reminder settings and each account's friend profiles in one private
 * SharedPreferences file. Each boolean setting pairs a setter that writes with apply and a getter
 * that defaults to true, so on a fresh install every reminder is on. Friend profiles are kept as
 * one Gson-encoded JSON object per account, under a key prefix followed by the account name. The
 * package-private methods are called by DemoHelper, which owns the in-memory friend cache.
 */
package com.velvatra.common.ease;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvatra.commonlib.applib.easelib.easeui.domain.EaseUser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 环信聊天的本地数据：消息提醒设置(通知、声音、振动、扬声器、聊天室群主离开)和各账号的好友资料，
 * 保存在 SharedPreferences 中。
 */
public class DemoModel {
    /**
     * Name of the preferences file; changing it leaves earlier settings and profiles behind in the
     * old file.
     */
    private static final String PREF_NAME = "ease_demo_model";
    private static final String KEY_MSG_NOTIFICATION = "shared_key_setting_notification";
    private static final String KEY_MSG_SOUND = "shared_key_setting_sound";
    private static final String KEY_MSG_VIBRATE = "shared_key_setting_vibrate";
    private static final String KEY_MSG_SPEAKER = "shared_key_setting_speaker";
    private static final String KEY_CHATROOM_OWNER_LEAVE = "shared_key_setting_chatroom_owner_leave";
    private static final String KEY_CURRENT_USER_NICK = "shared_key_current_user_nick";
    /**
     * Example: owner "im10001" is stored under the key "shared_key_contacts_im10001".
     */
    private static final String KEY_CONTACTS_PREFIX = "shared_key_contacts_";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public DemoModel(Context context) {
        // Uses the application context so that the model does not keep an activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setSettingMsgNotification(boolean enabled) {
        // apply writes to disk in the background, but the new value is visible to the getters at
        // once.
        preferences.edit().putBoolean(KEY_MSG_NOTIFICATION, enabled).apply();
    }

    public boolean getSettingMsgNotification() {
        return preferences.getBoolean(KEY_MSG_NOTIFICATION, true);
    }

    public void setSettingMsgSound(boolean enabled) {
        preferences.edit().putBoolean(KEY_MSG_SOUND, enabled).apply();
    }

    public boolean getSettingMsgSound() {
        return preferences.getBoolean(KEY_MSG_SOUND, true);
    }

    public void setSettingMsgVibrate(boolean enabled) {
        preferences.edit().putBoolean(KEY_MSG_VIBRATE, enabled).apply();
    }

    public boolean getSettingMsgVibrate() {
        return preferences.getBoolean(KEY_MSG_VIBRATE, true);
    }

    public void setSettingMsgSpeaker(boolean enabled) {
        preferences.edit().putBoolean(KEY_MSG_SPEAKER, enabled).apply();
    }

    public boolean getSettingMsgSpeaker() {
        return preferences.getBoolean(KEY_MSG_SPEAKER, true);
    }

    public void allowChatroomOwnerLeave(boolean value) {
        preferences.edit().putBoolean(KEY_CHATROOM_OWNER_LEAVE, value).apply();
    }

    public boolean isChatroomOwnerLeaveAllowed() {
        return preferences.getBoolean(KEY_CHATROOM_OWNER_LEAVE, true);
    }

    /**
     * Set through DemoHelper.UserProfileManager; getCurrentUserNick reads it back.
     */
    void setCurrentUserNick(String nick) {
        preferences.edit().putString(KEY_CURRENT_USER_NICK, nick).apply();
    }

    /**
     * 在聊天中显示的自己的昵称，未设置时为 null
     */
    public String getCurrentUserNick() {
        return preferences.getString(KEY_CURRENT_USER_NICK, null);
    }

    /**
     * 账号 owner 保存的好友资料，按环信用户名索引
     */
    Map<String, EaseUser> getContactList(String owner) {
        Map<String, EaseUser> contacts = null;
        String json = preferences.getString(KEY_CONTACTS_PREFIX + owner, null);
        // A missing or empty string yields an empty map, and JSON that Gson cannot parse is
        // treated the same way, so a damaged entry never throws.
        if (!TextUtils.isEmpty(json)) {
            try {
                // The TypeToken keeps the generic type, so values decode as EaseUser and the saved
                // key order is kept in a LinkedHashMap.
                contacts = gson.fromJson(json, new TypeToken<LinkedHashMap<String, EaseUser>>() {
                }.getType());
            } catch (RuntimeException e) {
                contacts = null;
            }
        }
        // Gson returns null for the JSON literal null, which is also turned into an empty map
        // here, so callers never receive null.
        return contacts == null ? new LinkedHashMap<String, EaseUser>() : contacts;
    }

    void saveContactList(String owner, Map<String, EaseUser> contacts) {
        // Replaces the owner's whole saved list in a single write.
        preferences.edit().putString(KEY_CONTACTS_PREFIX + owner, gson.toJson(contacts)).apply();
    }
}
