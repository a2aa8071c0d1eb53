package com.melmevex.gwifi.library.base.app;

import android.content.Context;
import android.text.TextUtils;

import com.melmevex.gwifi.library.base.activity.DialogHelper;
import com.melmevex.gwifi.library.base.gbInterface.InitCallBack;
import com.melmevex.gwifi.library.net.callback.BaseRequestCallback;
import com.melmevex.gwifi.library.util.CommonMsg;
import com.melmevex.gwifi.library.util.DeviceConfig;
import com.melmevex.gwifi.library.util.JsonUtil2;
import com.melmevex.gwifi.library.util.RequestHelper;
import com.melmevex.gwifi.library.util.ResultChecker;
import com.melmevex.gwifi.library.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

/**
 * Entry point of the campus Wi-Fi library inside the host app: it holds the host's context and the
 * session that the host opens for its signed-in user (app credentials, user token and account),
 * which the Wi-Fi portal grants, and the library's screens (the resumed one shows its dialogs).
 */
public class GBApplication {

    private static final GBApplication INSTANCE = new GBApplication();

    private Context context;
    private String appId;
    private String appSecret;
    private String userToken;
    private Object accountId;
    private DialogHelper currentActivity;
    private final List<DialogHelper> activities = new ArrayList<DialogHelper>();

    public static GBApplication getInstance() {
        return INSTANCE;
    }

    /** The host application's context, once a session has been opened. */
    public static Context instance() {
        return INSTANCE.context;
    }

    /**
     * Opens the library's session for the host's user: the portal checks the app's credentials and
     * the user, and gives its own token and the user's phone. It fails when the credentials or the
     * user's token are missing, when the portal refuses, or when it can't be reached.
     */
    public void login(Context context, String appId, String appSecret, String userToken, Object accountId, final InitCallBack callBack) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(userToken) || accountId == null) {
            callBack.onInitFailed();
            return;
        }
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appSecret = appSecret;
        DeviceConfig.getInstance().loadDeviceInfo();
        RequestHelper.sendLoginRequest(appId, appSecret, userToken, String.valueOf(accountId), new BaseRequestCallback<String>() {
            @Override
            public void onRequestStart(Request request) {
            }

            @Override
            public void onRequestFailure(Request request, Exception exception) {
                callBack.onInitFailed();
            }

            @Override
            public void onRequestSuccess(Request request, String json) {
                CommonMsg msg = CommonMsg.deSerializeJson(json.getBytes());
                if (!ResultChecker.isSuccess(msg)) {
                    callBack.onInitFailed();
                    return;
                }
                HashMap data = JsonUtil2.fromJson(msg.getData(), HashMap.class);
                GBApplication.this.userToken = (String) data.get("userToken");
                GBApplication.this.accountId = data.get("accountId");
                UserPrefs.getInstance().setUserToken(GBApplication.this.userToken);
                UserPrefs.getInstance().setPhone((String) data.get("phone"));
                DeviceConfig.getInstance().setToken(GBApplication.this.userToken);
                DeviceConfig.getInstance().setAccount((String) data.get("phone"));
                callBack.onInitFinish();
            }
        });
    }

    /** Ends the session when the host's user logs out. */
    public void logOut(Context context, InitCallBack callBack) {
        this.appId = null;
        this.appSecret = null;
        this.userToken = null;
        this.accountId = null;
        if (this.context != null) {
            UserPrefs.getInstance().setUserToken("");
            DeviceConfig.getInstance().setConnected(false);
        }
        callBack.onInitFinish();
    }

    public boolean isLogin() {
        return userToken != null;
    }

    /** The library's resumed screen, or null when none is open. */
    public DialogHelper getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(DialogHelper activity) {
        currentActivity = activity;
    }

    public void addActivity(DialogHelper activity) {
        activities.add(activity);
    }

    public void removeActivity(DialogHelper activity) {
        activities.remove(activity);
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /** Leaves the library: its screens close and the session ends, so the user logs in again. */
    public void exit() {
        for (DialogHelper activity : new ArrayList<DialogHelper>(activities)) {
            activity.finish();
        }
        logOut(context, new InitCallBack() {
            @Override
            public void onInitFinish() {
            }

            @Override
            public void onInitFailed() {
            }
        });
    }
}
