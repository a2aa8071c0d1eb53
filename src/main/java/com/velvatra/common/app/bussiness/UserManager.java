/*
 * Manages the signed-in user's session through one shared instance. Login reads the account and
 * password saved in preferences and posts them with an MD5 password hash and a JSON device block.
 * On success it caches the response, sets up chat and push tags, and queues fetches of the user
 * profile and zone details. loginByToken runs the same post-login setup from the cached response,
 * without a network call. Logout notifies the server, then clears cached data, the database and
 * the activity stack before opening an entry screen. Listeners added through addLoginStateListener
 * are called once with the outcome and then removed, and the Activity passed with them hosts the
 * verification-code dialog.
 */
package com.velvatra.common.app.bussiness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.chat.EMChat;
import com.melmevex.gwifi.library.base.app.GBApplication;
import com.melmevex.gwifi.library.base.gbInterface.InitCallBack;
import com.google.gson.Gson;
import com.velvatra.common.app.activity.ESLoginActivity;
import com.velvatra.common.app.activity.WelcomeStudentActivity;
import com.velvatra.common.app.dialog.MessageAuthenticationDialog;
import com.velvatra.common.base.AppManager;
import com.velvatra.common.bean.LoginPostYmInfoEntity;
import com.velvatra.common.bean.MessageAuthDialogPostBean;
import com.velvatra.common.db.DBManager;
import com.velvatra.common.ease.DemoHelper;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.http.zone.ZoneSchoolList;
import com.velvatra.common.im.controller.Controller;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.EaseRequest;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.ExampleUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.MD5;
import com.velvatra.common.utils.SharedPrefData;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.SkipActivity;
import com.velvatra.common.utils.ToastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Session coordinator whose Context comes from the first getInstance call; that Context is then
 * used for every preference, broadcast, push and toast call the class makes.
 */
public class UserManager {
    /**
     * One-shot observers of the login outcome: each notify pass calls every current listener and
     * then removes it, so a caller must register again before each login.
     */
    private List<LoginStateListener> mLoginStateListeners;
    private Context mContext;
    private MessageAuthenticationDialog messageAuthenticationDialog;
    /**
     * Activity from the latest addLoginStateListener call, read only to show the verification-code
     * dialog; the single-argument notify sets it back to null.
     */
    private Activity mActivity;
    private static UserManager instance;
    private UserManager(Context context) {
        this.mContext = context;
        mLoginStateListeners = new ArrayList<>();
    }
    /**
     * Double-checked lazy creation: later calls ignore their context argument and return the
     * instance built by the first call.
     */
    public static UserManager getInstance(Context context) {

        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager(context);
                }
            }
        }

        return instance;
    }
    /**
     * Adds the listener only if that same object is not already present, but replaces the stored
     * Activity even when the listener is a duplicate.
     */
    public void addLoginStateListener(LoginStateListener mStateListener,Activity activity) {
        initNullArray();
        mActivity=activity;
        if (!mLoginStateListeners.contains(mStateListener)) {
            mLoginStateListeners.add(mStateListener);
        }
    }
    /**
     * Removes by reference identity rather than equals(); a null argument removes nothing.
     */
    private void removeLoginStateListener(LoginStateListener mStateListener) {
        initNullArray();
        Iterator<LoginStateListener> iter = mLoginStateListeners.iterator();
        while (iter.hasNext()) {
            LoginStateListener listener = iter.next();
            if (mStateListener != null && listener == mStateListener) {
                iter.remove();
            }
        }
    }
    /**
     * Iterates over a copy because removeLoginStateListener changes the live list during the loop;
     * iterating the live list directly would throw ConcurrentModificationException.
     */
    private void notifyLoginStateListener(boolean loginState) {
        initNullArray();
        for (LoginStateListener mStateListener : new ArrayList<>(mLoginStateListeners)) {
            mStateListener.loginState(loginState);
            removeLoginStateListener(mStateListener);
        }
        mActivity = null;
    }
    /**
     * Same one-shot notification as above, except that mActivity is kept.
     */
    private void notifyLoginStateListener(boolean loginState,boolean needChechCode) {
        initNullArray();
        for (LoginStateListener mStateListener : new ArrayList<>(mLoginStateListeners)) {
            mStateListener.loginState(loginState);
            removeLoginStateListener(mStateListener);
        }
    }
    /**
     * Recreates the list as a synchronized ArrayList when the field is null; every listener method
     * calls this first.
     */
    private void initNullArray(){
        if (mLoginStateListeners == null) {
            mLoginStateListeners = Collections.synchronizedList(new ArrayList<LoginStateListener>());
        }
    }
    /**
     * Receives true only after the post-login setup has run; it receives false when offline, on an
     * HTTP error, on a network failure, on a verification-code request, or when loginByToken finds
     * no cache.
     */
    public interface LoginStateListener {
        void loginState(boolean loginState);
    }
    /**
     * Fails fast when offline: shows the network-type message, stores logged-out state and tells
     * listeners false, so they still get an outcome without any request being made.
     */
    public void login() {
        if (!AppUtil.checkNetState(mContext)) {
            ToastManager.getInstance(mContext).show(
                    AppUtil.getNetWorkType(mContext).parse());
            saveLoginState(false);
            notifyLoginStateListener(false);
            return;
        }
        // The request is built and sent by reqLogin through the REST executor, not on the caller's
        // thread.
        RESTUtil.getRest().executeTask(loginRunnable);
    }
    Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            reqLogin();
        }
    };
    Runnable userinfoRunnable = new Runnable() {

        @Override
        public void run() {
            reqUserinfo();
        }
    };

    /**
     * Needs a cached login for the token and account ID and returns silently without one; a
     * successful body fills the zoneName, zoneComeFrom, zonePhoto and zoneSex preferences, while
     * HTTP errors are ignored and failures are only logged.
     */
    private void reqDetail() {
        LoginResp mLoginResp = AppUtil.getCacheResp(mContext,
                LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ZoneSchoolList> mCall =
                mRestService.getMyDetail(mLoginResp.getAccessToken(),mLoginResp.getAccountId());
        mCall.enqueue(new Callback<ZoneSchoolList>() {

            @Override
            public void onResponse(Response<ZoneSchoolList> response,
                                   Retrofit retrofit) {

                if (!response.isSuccess()) {
                    return;
                }
                ZoneSchoolList mListResp = response.body();
                if (mListResp != null) {
                     SharedUtil.putString(mContext,"zoneName",mListResp.getNickname());
                      SharedUtil.putString(mContext,"zoneComeFrom",mListResp.getComeFrom());
                      SharedUtil.putString(mContext,"zonePhoto",mListResp.getAvatar());
                        SharedUtil.putInt(mContext,"zoneSex",mListResp.getSex());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e(throwable.getLocalizedMessage());
            }
        });
    }
    Runnable mreqDetailRunnable=new Runnable() {
        @Override
        public void run() {
            reqDetail();
        }
    };
    /**
     * Disconnect and push shutdown happen at once on the calling thread, while the server logout
     * and the local cleanup run later through logoutRunnable.
     */
    public void logout() {
        Controller.getInstance().disconnect();
        RESTUtil.getRest().executeTask(logoutRunnable);
        JPushInterface.clearAllNotifications(mContext);
        JPushInterface.stopPush(mContext);
    }
    Runnable logoutRunnable = new Runnable() {

        @Override
        public void run() {
            reqLogout();
        }
    };
    /**
     * Credentials come from preferences saved earlier, not from parameters; an empty saved
     * password is still hashed and sent.
     */
    private void reqLogin() {
        String account = SharedUtil.getString(mContext,
                "PRE_LOGIN_ACCOUNT", "");
        final String tmpPwd = SharedUtil.getString(mContext,
                "PRE_LOGIN_PWD", "");

        RESTService mRestService = RESTUtil.getRest().getService("uc");
        String pushToken = JPushInterface.getRegistrationID(mContext);
        //init spf
        SharedPrefData.init(mContext, "DeviceID");
        // The device identifier is read after the DeviceID preference file is selected; an empty
        // string is sent when none was saved.
        String imeiStr = SharedPrefData.getString("EquipmentID", "");
        LoginPostYmInfoEntity infoEntity = new LoginPostYmInfoEntity();
        infoEntity.setImei(imeiStr);
        Gson gson = new Gson();
        String postInfoStr = gson.toJson(infoEntity);
        LogUtils.i("登录页面传递的imei："+postInfoStr);
        Call<LoginResp> mCall;
        // A non-empty push registration ID selects login_new, which also sends that ID; otherwise
        // the plain login call is used. Both send the client type number as text, the account, the
        // MD5 hash, the device JSON and the platform name.
        if (!pushToken.equals("")) {
            mCall = mRestService.login_new(AppUtil.getClientType(mContext).value() + "", account, MD5.md5(tmpPwd),pushToken,postInfoStr,"ANDROID");
        } else {
            mCall = mRestService.login(AppUtil.getClientType(mContext).value() + "", account, MD5.md5(tmpPwd),postInfoStr,"ANDROID");
        }

        mCall.enqueue(new Callback<LoginResp>() {
            @Override
            public void onResponse(Response<LoginResp> response,
                                   Retrofit retrofit) {
                // HTTP error: the error body is parsed for a message and listeners get false; the
                // saved login flag is left as it was.
                if (!response.isSuccess()) {
                    ErrorParseHelper.parseErrorMsg(mContext,response.errorBody());
                    notifyLoginStateListener(false);
                    return;
                }
                LoginResp mLoginResp = response.body();
                LogUtils.i("结果："+mLoginResp.toString());
                boolean loginState = mLoginResp != null;
                // When a verification code is required, listeners are told false first, which
                // nulls mActivity, so the Activity is copied beforehand and the dialog is shown on
                // it with the account, the raw password and its hash.
                if(mLoginResp.getNeedChechCode()){
                    final Activity activity = mActivity;
                    notifyLoginStateListener(false);
                    messageAuthenticationDialog=new MessageAuthenticationDialog();
                    if(activity!=null&&messageAuthenticationDialog!=null&&!messageAuthenticationDialog.isVisible()) {
                        messageAuthenticationDialog.setDialogInfo(new MessageAuthDialogPostBean(account, tmpPwd,MD5.md5(tmpPwd)));
                        messageAuthenticationDialog.show(activity.getFragmentManager(), "");
                    }
                }else{
                    // The IM controller connects with the returned sfm value before the shared
                    // post-login setup runs.
                    Controller.getInstance().connect(mLoginResp.getSfm(),mContext);
                    initLogin(loginState,mLoginResp);
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                // Network failure: stores logged-out state, shows the exception message as a
                // toast, and tells listeners false.
                saveLoginState(false);
                Toast.makeText(mContext,""+throwable.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                notifyLoginStateListener(false);
                LogUtils.e(throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Shared by fresh login and loginByToken. The response must carry at least one school entry,
     * because the first entry supplies the school ID, name and logo. Whatever the branch, the
     * given state is saved and listeners are notified at the end.
     */
    private void initLogin(boolean loginState,LoginResp mLoginResp){
        if (loginState&&mLoginResp!=null) {
            initChatConfig(mLoginResp);
            AppUtil.setAccountType(mContext,mLoginResp.getAccountType());
            AppUtil.saveObject(mContext, mLoginResp, LoginResp.class.getName());
            // Queued only after saveObject, because reqUserinfo returns early when no cached login
            // exists.
            RESTUtil.getRest().executeTask(userinfoRunnable);
            Log.e("教师的token", "onResponse: "+mLoginResp.getSchoolInfo().get(0).getSchoolId());
            //标记已不是第一次启动APP
            SharedUtil.putBoolean(mContext,"PRE_APP_IS_FIRST_LAUNCH",false);
            SharedUtil.putString(mContext,"schoolName",mLoginResp.getSchoolInfo().get(0).getSchoolName());
           SharedUtil.putString(mContext,"schoolLogo",mLoginResp.getSchoolInfo().get(0).getSchoolLogo());
            // Records one analytics event for teacher, student or tourist accounts; any other type
            // records none.
            switch (AppUtil.getAccountType(mContext)) {
                case TEACHER:
                    //教：登录
                    EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_USERLOGIN_TEACHER.name(),
                            UMengDataDistribution.ES_USERLOGIN_TEACHER.value());
                    break;
                case STUDENT:
                    //学：登录
                    EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_USERLOGIN_STUDENT.name(),
                            UMengDataDistribution.ES_USERLOGIN_STUDENT.value());
                    break;
                case TOURIST:
                    //游客：登录
                    EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_USERLOGIN_YK.name(),
                            UMengDataDistribution.ES_USERLOGIN_YK.value());
                    break;
            }
            // Push group names become tags in server order, with duplicates merged by the
            // LinkedHashSet; a missing push block throws inside this try, which skips the push
            // setup while the rest of login continues.
            try {
                Set<String> tagSet = new LinkedHashSet<>();
                for (int i=0;i<mLoginResp.getPush().getGroup().size();i++){
                    tagSet.add(mLoginResp.getPush().getGroup().get(i));
                }
                // Push is resumed before tagging because logout stops it.
                JPushInterface.resumePush(mContext);
                JPushInterface.setTags(mContext, tagSet, mTagsCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //IM登录
            EaseRequest.IMlogin(mLoginResp.getImId());
            //请求空间的详情
            RESTUtil.getRest().executeTask(mreqDetailRunnable);
        }
        saveLoginState(loginState);
        notifyLoginStateListener(loginState);
    }
    /**
     * 通过本地缓存的登录信息，直接登录。
     */
    public void loginByToken(){
        // No server call: without a cache the state saved and reported is false; with one, the
        // full post-login setup runs again, including chat, push and the queued fetches.
        LoginResp mLoginResp =
                AppUtil.getCacheResp(mContext, LoginResp.class);
        boolean loginState = mLoginResp != null;
        initLogin(loginState, mLoginResp);
    }
    /**
     * The chat app key comes from the first school's IM domain. An empty value is turned into an
     * exception so that both the key and the helper setup are skipped, and every exception here is
     * only printed.
     */
    private void initChatConfig(LoginResp mLoginResp) {
        try {
            // 设置环信AppKey
            String mChatAppKey = mLoginResp.getSchoolInfo().get(0).getImDomain();
            if (TextUtils.isEmpty(mChatAppKey)) {
                throw new NullPointerException("设置环信AppKey");
            }
            // 设置AppKey
            EMChat.getInstance().setAppkey(mChatAppKey);
            DemoHelper.getInstance().init(mContext);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * 用于后台登出
     */
    private void reqLogout() {
        // Without a cached login there is no token to send, so neither the server call nor the
        // local cleanup happens.
        LoginResp mLoginResp =
                AppUtil.getCacheResp(mContext, LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<ResultResp> mCall;
        // 获取极光推送的注册ID
        String pushToken = JPushInterface.getRegistrationID(mContext);
        // As with login, a non-empty push registration ID selects the variant that sends it along
        // with the token.
        if (!pushToken.equals("")) {
            mCall =
                    mRestService.logout_new(mLoginResp.getAccessToken(),
                            pushToken);
        } else {
            mCall = mRestService.logout(mLoginResp.getAccessToken());
        }

        // Local cleanup runs in both callbacks, so it happens whether the server accepted the
        // request, rejected it or never answered.
        mCall.enqueue(new Callback<ResultResp>() {

            @Override
            public void onResponse(Response<ResultResp> response,
                                   Retrofit retrofit) {
                if (!response.isSuccess()) {

                }
                doLogout();
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e(throwable.getLocalizedMessage());
                doLogout();
            }
        });
    }

    /**
     * Runs in this order: login flag, chat logout, library logout, blanking the saved password so
     * a later login() sends an empty one, cache and database release, finishing all activities,
     * opening an entry screen, and clearing push tags.
     */
    private void doLogout() {
        saveLoginState(false);
        EaseRequest.logout();
        GBApplication.getInstance().logOut(mContext,new InitCallBack() {
            @Override
            public void onInitFinish() {

            }

            @Override
            public void onInitFailed() {

            }
        });
        // Only the password is cleared; PRE_LOGIN_ACCOUNT keeps its value.
        SharedUtil.putString(mContext, "PRE_LOGIN_PWD", "");
        // 清除缓存
        AppUtil.deleteDataCache(mContext);
        // 清除数据库
        DBManager.initialized(mContext.getApplicationContext()).release();
        // 清除Activity任务栈
        AppManager.getAppManager().finishAllActivity();
        // Teacher clients go to the login screen; every other client type goes to the student
        // welcome screen.
        if (AppUtil.getClientType(mContext).equals(ClientType.TEACHER)) {
            SkipActivity.get(mContext).skipToActivity(ESLoginActivity.class);
        } else {
            SkipActivity.get(mContext).skipToActivity(
                    WelcomeStudentActivity.class);
        }
        cancleTagAndAlias();
    }

    /**
     * 退出的时候置空tag和alias
     */
    private void cancleTagAndAlias() {
        // An empty alias and an empty tag set replace the device's current values; the result goes
        // to mAliasCallback, whose retry sends the empty alias alone.
        Set<String> tags = new HashSet<>();
        String alias = "";
        JPushInterface.setAliasAndTags(mContext, alias, tags, mAliasCallback);
    }

    // =====================================注册================================
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    /**
     * Handler bound to the looper of the thread that first called getInstance; it replays the
     * alias or tag request carried in a delayed message from the callbacks below.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAlias(mContext, (String) msg.obj, mAliasCallback);
                    break;
                case MSG_SET_TAGS:
                    JPushInterface.setTags(mContext, (Set<String>) msg.obj, mTagsCallback);
                    break;
                default:
            }
        }
    };
    /**
     * Code 0 does nothing. For code 6002 the same alias is sent again through mHandler after 1000
     * * 60 = 60000 ms, but only while connected, and that retry reports back here. Other codes are
     * dropped.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    break;
                case 6002:
                    // 延迟 60 秒来调用 Handler 设置别名
                    if (ExampleUtil.isConnected(mContext)) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    break;
                default:
            }
        }
    };
    /**
     * Mirrors the alias callback for tags: code 6002 while connected re-sends the same tag set
     * after 60000 ms, and since the retry reports here too, it repeats each minute until another
     * code arrives.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    break;

                case 6002:
                    // 延迟 60 秒来调用 Handler 设置标签
                    if (ExampleUtil.isConnected(mContext)) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    }
                    break;

                default:
            }
        }
    };

    /**
     * Single flag under PRE_APP_IS_LOGIN, overwritten with each outcome.
     */
    private void saveLoginState(boolean loginState) {
        SharedUtil.putBoolean(mContext, "PRE_APP_IS_LOGIN",
                loginState);
    }

    /**
     * @param refresh
     *            是否强制加载，用于刷新
     */
    public void getUserInfo(boolean refresh) {
        // 从缓存读取用户信息
        String fileName = UserInfo.class.getName();
        // Fetches when no user info is cached or refresh is true; otherwise USER_DATA_CHANGED is
        // broadcast at once so receivers reload the cached file. For example, refresh=false with a
        // cached file sends only the broadcast.
        if (AppUtil.getCacheResp(mContext, fileName) == null || refresh) {
            RESTUtil.getRest().executeTask(userinfoRunnable);
        } else {
            notifyDataChanged("USER_DATA_CHANGED", fileName);
        }
    }
    /**
     * Uses the cached login's account ID and token. On success it saves the info under the
     * UserInfo class name, broadcasts the change and updates the chat nickname. HTTP errors, empty
     * bodies and failures leave the cache untouched.
     */
    private void reqUserinfo() {
        LoginResp mLoginResp =
                AppUtil.getCacheResp(mContext, LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<UserInfo> mCall =
                mRestService.userInfo(mLoginResp.getAccountId(),
                        mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<UserInfo>() {

            @Override
            public void onResponse(Response<UserInfo> response,
                                   Retrofit retrofit) {
                if (!response.isSuccess()) {
                    return;
                }
                UserInfo mUserInfo = response.body();
                if (mUserInfo != null) {
                    AppUtil.saveObject(mContext, mUserInfo,
                            UserInfo.class.getName());
                    LogUtils.i(mUserInfo.toString());
                    notifyDataChanged("USER_DATA_CHANGED",
                            UserInfo.class.getName());
                    notifyChat(mUserInfo);
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e(throwable.getLocalizedMessage());
            }
        });
    }
    /**
     * Receivers read KEY_CACHE_NAME to learn which cached file changed.
     */
    private void notifyDataChanged(String action, String fileName) {
        Intent mIntent = new Intent(action);
        mIntent.putExtra("KEY_CACHE_NAME", fileName);
        mContext.sendBroadcast(mIntent);
    }
    /**
     * Runs on a new thread, so the chat profile update stays off the callback thread; the account
     * ID is set as the nickname, and any exception is discarded.
     */
    private void notifyChat(final UserInfo mUserInfo) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    DemoHelper.getInstance().getUserProfileManager()
                            .updateCurrentUserNickName(
                                    mUserInfo.getAccountId());
                } catch (Exception e) {
                }
            }
        }).start();
    }
}
