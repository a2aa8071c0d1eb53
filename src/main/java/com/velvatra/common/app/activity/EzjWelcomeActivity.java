/*
 * Runs the launch screen: it picks the background and logo by client type and channel, makes sure
 * privacy consent is stored, then routes to the splash, login or main screen. Startup is held
 * until consent: checkPrivacyPolicy either starts doStuff at once or shows a dialog after a delay,
 * and agreeing in btAgree starts doStuff. doStuff runs on a worker thread; it waits 800 ms and
 * sends the first launch to splash. Otherwise reqUserinfo checks the cached token, and
 * UserManager's token login reports back through loginState. Every screen change is posted to the
 * handler, so it runs on the main thread, and subclasses supply the login and splash destinations.
 */
package com.velvatra.common.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.app.dialog.HintLoadWebDialog;
import com.velvatra.common.base.AppManager;
import com.velvatra.common.base.BaseApplication;
import com.velvatra.common.bean.HintLoadWebEntity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.im.controller.Controller;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.SkipActivity;
import com.zenvotra.veducloud.R;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 加载页
 */
public abstract class EzjWelcomeActivity extends FragmentActivity implements UserManager.LoginStateListener, HintLoadWebDialog.CallBack {

    /**
     * Message codes read by the handler, where each code picks one step of launch routing.
     */
    private static final int MESSAGE_SHOW_LOGO = 0;
    private static final int MESSAGE_APP_AUTO_LOGIN = 1;
    private static final int MESSAGE_APP_LOGIN = 2;
    private static final int MESSAGE_APP_UNLOGIN = 3;
    private static final int MESSAGE_APP_SPLASH = 4;
    private static final int MESSAGE_APP_TOKEN_LOGIN = 5;

    private HintLoadWebDialog hintLoadWebDialog;
    /**
     * Built during field initialisation on the main thread, so messages sent from the worker
     * thread or the Retrofit callback are handled on the main looper, where starting activities
     * and finishing is done.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_LOGO:

                    break;
                case MESSAGE_APP_AUTO_LOGIN:
                    // The activity is registered as listener before login() is called, so the
                    // result arrives in loginState.
                    UserManager.getInstance(getApplicationContext()).addLoginStateListener(EzjWelcomeActivity.this, EzjWelcomeActivity.this);
                    UserManager.getInstance(getApplicationContext()).login();
                    break;
                case MESSAGE_APP_LOGIN:
                    // Finishing after the jump removes the launch screen, so Back does not return
                    // to it; the other two navigation cases do the same.
                    skipToActivity(AppUtil.getActClass(getBaseContext()));
                    finish();
                    break;
                case MESSAGE_APP_UNLOGIN:
                    skipToLogin();
                    finish();
                    break;
                case MESSAGE_APP_SPLASH:
                    skipToSplash();
                    finish();
                    break;
                case MESSAGE_APP_TOKEN_LOGIN:
                    UserManager.getInstance(getApplicationContext()).addLoginStateListener(EzjWelcomeActivity.this, EzjWelcomeActivity.this);
                    // Token login uses the cached credentials that reqUserinfo just validated; its
                    // outcome comes back through loginState.
                    UserManager.getInstance(getApplicationContext()).loginByToken();
                    break;

            }
        }
    };

    private LinearLayout launchLayout;
    private ImageView parentLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //添加app状态
        AppManager.getAppManager().setAppStatus(AppManager.NOMAL);
        BaseApplication.getsInstance().appStatu = -1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_layout);
        initViews();
    }

    private void initViews() {
        ImageView ivWelcome_g = (ImageView) findViewById(R.id.iv_welcome);
        launchLayout = (LinearLayout) findViewById(R.id.launch_activity_ll);
        ImageView launch_logo_iv = (ImageView) findViewById(R.id.launch_logo_iv);
        ImageView launch_logo_iv1 = (ImageView) findViewById(R.id.launch_logo_iv1);
        parentLogo = (ImageView) findViewById(R.id.launch_logo_iv);
        // Only the COMMON and GAN_SU channels change the layout, and any other channel keeps the
        // XML defaults. For COMMON, students see launch_logo_iv1 and teachers see launch_logo_iv,
        // each with their own background. GAN_SU shows one full-screen welcome image per client
        // type.
        if (AppUtil.getClientType(this).equals(ClientType.STUDENT)) {
            switch (AppUtil.getChannelVersion(this)) {
                case COMMON:
                    launchLayout.setBackgroundResource(R.drawable.welcome_bg_student);
                    ivWelcome_g.setVisibility(View.GONE);
                    launch_logo_iv.setVisibility(View.INVISIBLE);
                    launch_logo_iv1.setVisibility(View.VISIBLE);
                    break;
                case GAN_SU:
                    ivWelcome_g.setVisibility(View.VISIBLE);
                    ivWelcome_g.setImageResource(R.drawable.img_welcome_gansu_student);
                    break;
            }
        } else {
            switch (AppUtil.getChannelVersion(this)) {
                case COMMON:
                    launchLayout.setBackgroundResource(R.drawable.welcome_bg_teacher);
                    ivWelcome_g.setVisibility(View.GONE);
                    launch_logo_iv.setVisibility(View.VISIBLE);
                    launch_logo_iv1.setVisibility(View.INVISIBLE);
                    break;
                case GAN_SU:
                    ivWelcome_g.setVisibility(View.VISIBLE);
                    ivWelcome_g.setImageResource(R.drawable.img_welcome_gansu_teacher);
                    break;
            }
        }
        //检测用户是否同意
        checkPrivacyPolicy();
    }

    /**
     * 是否已同意隐私政策条款
     */
    private void checkPrivacyPolicy() {
        // Consent is stored under separate keys for student and teacher builds, and it defaults to
        // false, so a fresh install always asks.
        boolean isPrivacy;
        if (AppUtil.getClientType(this).equals(ClientType.STUDENT)) {
            isPrivacy = SharedUtil.getBoolean(this, "KEY_S_PRIVACYPOLICY", false);
        } else {
            isPrivacy = SharedUtil.getBoolean(this, "KEY_T_PRIVACYPOLICY", false);
        }

        if (isPrivacy) {
            doStuff();
        } else {
            // The dialog appears after 3000 ms, so the launch layout shows first; routing does not
            // start until btAgree runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPrivacyPolicyDialog();
                }
            }, 3000);
        }
    }

    /**
     * 弹出隐私协议说明的弹框
     */
    private void showPrivacyPolicyDialog() {
        // A new dialog instance is made each time, and it is shown with the first notice's flag
        // string.
        hintLoadWebDialog = new HintLoadWebDialog();
        if (hintLoadWebDialog != null && !hintLoadWebDialog.isVisible()) {
            HintLoadWebEntity hintLoadWebEntity = new HintLoadWebEntity("https://s.edu-portal.example/app_ysop/appHint.html", "隐私保护提示", "隐私保护提示", "同意并继续", "不同意");
            hintLoadWebDialog.setDialogInfo(hintLoadWebEntity);
            hintLoadWebDialog.show(getFragmentManager(), "");
        }
    }

    @Override
    public void btAgree(String dialogFlag) {
        if (AppUtil.getClientType(this).equals(ClientType.STUDENT)) {
            SharedUtil.putBoolean(this, "KEY_S_PRIVACYPOLICY", true);
        } else {
            SharedUtil.putBoolean(this, "KEY_T_PRIVACYPOLICY", true);
        }
        doStuff();
    }

    @Override
    public void btNoAgree(String dialogFlag) {
        // dialogFlag is matched against the strings given to the two entities. Declining the first
        // notice opens a second explanation dialog, and declining that one ends the process.
        if (dialogFlag.equals("隐私保护提示")) {
            hintLoadWebDialog = new HintLoadWebDialog();
            if (hintLoadWebDialog != null && !hintLoadWebDialog.isVisible()) {
                HintLoadWebEntity hintLoadWebEntity = new HintLoadWebEntity("https://s.edu-portal.example/app_ysop/appHint2.html", "说明提示", "说明提示", "同意并使用", "不同意并退出App");
                hintLoadWebDialog.setDialogInfo(hintLoadWebEntity);
                hintLoadWebDialog.show(getFragmentManager(), "");
            }
        } else if (dialogFlag.equals("说明提示")) {
            System.exit(0);
        }
    }

    private boolean isLogined() {
        boolean isLogin = SharedUtil.getBoolean(getBaseContext(), "PRE_APP_IS_LOGIN", false);
        String account = SharedUtil.getString(getBaseContext(), "PRE_LOGIN_ACCOUNT", "");
        String pwd = SharedUtil.getString(getBaseContext(), "PRE_LOGIN_PWD", "");
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            isLogin = false;
        }
        return isLogin;
    }

    private void doStuff() {
        (new Thread() {
            @Override
            public void run() {
                // Sleeping on the worker thread keeps the launch screen visible for at least 800
                // ms without blocking the UI.
                SystemClock.sleep(800);
                handler.sendEmptyMessage(MESSAGE_SHOW_LOGO);
                if (isFirstLaunch()) {
                    handler.sendEmptyMessage(MESSAGE_APP_SPLASH);
                } else {
                    reqUserinfo();
                }
            }
        }).start();
    }

    private boolean isFirstLaunch() {
        // A missing key counts as a first launch, which sends the user to the splash screen.
        return SharedUtil.getBoolean(getBaseContext(), "PRE_APP_IS_FIRST_LAUNCH", true);
    }

    private void reqUserinfo() {
        // With no cached login response, the user goes straight to the login screen. Otherwise the
        // IM controller is connected, and the cached account id and access token are checked with
        // the user-info call. A successful HTTP response leads to token login, while an error
        // status or network failure leads to the login screen.
        LoginResp mLoginResp = AppUtil.getCacheResp(getBaseContext(), LoginResp.class);
        if (mLoginResp == null) {
            handler.sendEmptyMessage(MESSAGE_APP_UNLOGIN);
        } else {
            Controller.getInstance().connect(mLoginResp.getSfm(), getBaseContext());
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            Call<UserInfo> mCall = mRestService.userInfo(mLoginResp.getAccountId(), mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<UserInfo>() {
                @Override
                public void onResponse(Response<UserInfo> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        handler.sendEmptyMessage(MESSAGE_APP_TOKEN_LOGIN);
                    } else {
                        handler.sendEmptyMessage(MESSAGE_APP_UNLOGIN);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    LogUtils.e(t.getLocalizedMessage());
                    handler.sendEmptyMessage(MESSAGE_APP_UNLOGIN);
                }
            });
        }
    }

    /**
     * Passing 0 for both animations makes the switch without a transition.
     */
    public void skipToActivity(Class<?> cls) {
        SkipActivity.get(getApplicationContext()).skipToActivity(cls);
        overridePendingTransition(0, 0);
    }


    @Override
    public void loginState(boolean success) {
        if (success) {
            handler.sendEmptyMessage(MESSAGE_APP_LOGIN);
        } else {
            handler.sendEmptyMessage(MESSAGE_APP_UNLOGIN);
        }
    }

    /**
     * Subclasses start their own login screen; the handler finishes this activity afterwards.
     */
    protected abstract void skipToLogin();

    protected abstract void skipToSplash();

}
