package com.melmevex.gwifi.library.base.app;

import android.content.Context;
import android.text.TextUtils;

import com.melmevex.gwifi.library.base.gbInterface.InitCallBack;

/**
 * Entry point of the campus Wi-Fi library inside the host app: it holds the host's context and the
 * session that the host opens for its signed-in user (app credentials, user token and account).
 */
public class GBApplication {

    private static final GBApplication INSTANCE = new GBApplication();

    private Context context;
    private String appId;
    private String appSecret;
    private String userToken;
    private Object accountId;

    public static GBApplication getInstance() {
        return INSTANCE;
    }

    /** The host application's context, once a session has been opened. */
    public static Context instance() {
        return INSTANCE.context;
    }

    /**
     * Opens the library's session for the host's user. It fails when the app credentials or the
     * user's token are missing.
     */
    public void login(Context context, String appId, String appSecret, String userToken, Object accountId, InitCallBack callBack) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(userToken) || accountId == null) {
            callBack.onInitFailed();
            return;
        }
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appSecret = appSecret;
        this.userToken = userToken;
        this.accountId = accountId;
        callBack.onInitFinish();
    }

    /** Ends the session when the host's user logs out. */
    public void logOut(Context context, InitCallBack callBack) {
        this.appId = null;
        this.appSecret = null;
        this.userToken = null;
        this.accountId = null;
        callBack.onInitFinish();
    }

    public boolean isLogin() {
        return userToken != null;
    }
}
