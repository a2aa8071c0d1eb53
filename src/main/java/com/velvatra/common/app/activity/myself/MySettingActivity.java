/*
 * Settings screen that ties four menu rows and an exit button to password change, phone rebind,
 * account deletion, cache clearing and logout. Every click goes through onOtherClick. It either
 * opens another screen or calls showLogoutPopup with one of three dialog-type codes, and the
 * popup's second choice then runs the matching action. Each onResume posts getPhoneInfoRunnable to
 * the REST executor, and its Retrofit callback shows or hides the rebind row from the server's
 * phone-change flag. Account deletion follows the same path through eixtAccountRunnable. On
 * success it clears the cached login data, calls finishAllActivity and opens the login or welcome
 * screen according to the client type.
 */
package com.velvatra.common.app.activity.myself;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.velvatra.common.app.activity.ESLoginActivity;
import com.velvatra.common.app.activity.WelcomeStudentActivity;
import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.base.AppManager;
import com.velvatra.common.base.BaseApplication;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.MySettingBean;
import com.velvatra.common.db.DBManager;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.FileUtil;
import com.velvatra.common.utils.FunctionShowPopupWindow;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.SkipActivity;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CommonMenuItem;
import com.zenvotra.veducloud.R;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 设置
 */
public class MySettingActivity extends BaseTitleActivity {

    /**
     * These are bound in onCenterViewCreated and get listeners in setListener. onOtherClick tells
     * them apart only by view id, so each needs its own id in the layout.
     */
    private CommonMenuItem cmtAmendPwd,rebindMobile, accountExit,cmtClearCache;
    private Button btnExit;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_mysetting_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        cmtAmendPwd = (CommonMenuItem) findViewById(R.id.cmtAmendPwd);
        rebindMobile = (CommonMenuItem) findViewById(R.id.rebind_mobile);
        accountExit = (CommonMenuItem) findViewById(R.id.accountExit);
        cmtClearCache = (CommonMenuItem) findViewById(R.id.cmtClearCache);
        btnExit = (Button) findViewById(R.id.btnExit);
        BaseApplication.getsInstance().addActivity(this, BaseApplication.getsInstance().getUserActivityTask());

    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {
        // Students get the middle title text. Teachers get an empty middle text and the head title
        // instead, and any other client type gets an empty middle text and no head title.
        setMiddleTxt(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? "设置" : "");
        if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
            setHeadTitle_Text("设置");
        }

        // A null size is shown as an empty suffix. For a size string s, the label reads 清除缓存, then
        // nine tab characters, then s.
        String cacheSize = FileUtil.getAppCacheSize(getContext());
        cmtClearCache.setMenuText(String.format("清除缓存\t\t\t\t\t\t\t\t\t%s", cacheSize != null ? cacheSize : ""));

    }

    private void refreshUI(UserInfo mUserInfo) {
    }

    @Override
    public void setListener() {
        cmtAmendPwd.setOnClickListener(this);
        rebindMobile.setOnClickListener(this);
        accountExit.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        cmtClearCache.setOnClickListener(this);
    }

    @Override
    public void onOtherClick(View v) {
        // Clicks are dispatched by view id. The password row goes through judgeSkipToActivity with
        // allowSkip true, so it opens in tourist mode as well. Cache clearing is the only action
        // here that is refused to tourists.
        int id = v.getId();
        if (id == cmtAmendPwd.getId()) {
            judgeSkipToActivity(SetPwdActivity.class, true);
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MINE_PASSWORD.name(), UMengDataDistribution.ES_MINE_PASSWORD.value());
        } else if (id == rebindMobile.getId()) {
            // This expects a cached UserInfo with a nested user record. Its phone is passed to the
            // hint screen as the KEY_REBIND_MOBILE extra.
            UserInfo mUserInfo = AppUtil.getCacheResp(getContext() , UserInfo.class);
            skipToActivity(ESRebindMobileHintActivity.class, new String[]{"KEY_REBIND_MOBILE"}, new String[]{mUserInfo.getUserInfo().getPhone()});
        } else if (id == accountExit.getId()) {
            showLogoutPopup(DIALOG_ENSURE_EIXTACCOUNT);
        } else if (id == btnExit.getId()) {
            showLogoutPopup(DIALOG_ENSURE_EXIT);
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MINE_LOGOUT.name(), UMengDataDistribution.ES_MINE_LOGOUT.value());
        } else if (id == cmtClearCache.getId()) {
            if(AppUtil.isTouristMode(getContext())){
                ToastManager.getInstance(getContext()).show("您现在是游客模式，不能使用其它功能");
                return;
            }
            showLogoutPopup(DIALOG_ENSURE_LOGOF);
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MINE_CLEAR.name(), UMengDataDistribution.ES_MINE_CLEAR.value());
        }
    }

    /**
     * 游客模式下根据allowSkip决定是否跳转，否则提示；非游客直接跳转
     *
     * @param clzz 目标页面
     * @param allowSkip 是否能跳转页面
     */
    private void judgeSkipToActivity(Class<?> clzz, boolean allowSkip) {
        // With allowSkip true both branches open the screen, so only a false flag can turn a
        // tourist away with the toast.
        if (AppUtil.isTouristMode(getContext())) {
            if (allowSkip) {
                skipToActivity(clzz);
            } else {
                ToastManager.getInstance(getContext()).show("您现在是游客模式，不能使用其它功能");
            }
        } else {
            skipToActivity(clzz);
        }
    }

    /**
     * These are the dialog-type codes for showLogoutPopup. Both branches in the popup test 0 and 2
     * first, so code 1, or any other value, gets the cache-clearing text and action.
     */
    private static final int DIALOG_ENSURE_LOGOF = 1;
    private static final int DIALOG_ENSURE_EXIT = 0;
    // 注销
    private static final int DIALOG_ENSURE_EIXTACCOUNT = 2;

    /**
     * One popup serves three confirmations. dialogType sets both the text and the action. Only
     * chooseTwo does anything.
     */
    private void showLogoutPopup(final int dialogType) {
        FunctionShowPopupWindow popupWindow = new FunctionShowPopupWindow(getContext()) {
            @Override
            public void chooseTwo() {
                // The base handling runs first, then the action chosen by dialogType. Logout calls
                // UserManager with the application context, and account deletion is handed to the
                // REST executor instead of running inline.
                super.chooseTwo();
                if (dialogType == DIALOG_ENSURE_EXIT) {
                    UserManager.getInstance(MySettingActivity.this.getApplicationContext()).logout();
                } else if (dialogType == DIALOG_ENSURE_EIXTACCOUNT) {
                    // 注销账号
                    RESTUtil.getRest().executeTask(eixtAccountRunnable);
                } else {
                    // Overwrites the objects saved under the two evaluation-request keys with null
                    // before the cache is cleared.
                    AppUtil.saveObject(MySettingActivity.this.getContext(),null,"SubmitEvaluationReq" );
                    AppUtil.saveObject(MySettingActivity.this.getContext(),null,"SubmitEvaluationReqGroup" );
                    // clearAppCache reports back through this listener. onTasking shows the
                    // waiting dialog, and onFinished hides it and reads the cache size again so
                    // the row shows what is left.
                    FileUtil.clearAppCache(MySettingActivity.this.getContext(),new FileUtil.CacheClearListener() {

                        @Override
                        public void onTasking() {
                            showWaiting(getString(R.string.clear_localdata));
                        }

                        @Override
                        public void onFinished() {
                            hideWaiting();
                            cmtClearCache.setMenuText(getString(R.string.clear_localdata));
                            String cacheSize = FileUtil.getAppCacheSize(MySettingActivity.this.getContext());
                            cmtClearCache.setMenuText(String.format("清除缓存\t\t\t\t\t\t\t\t\t%s", cacheSize != null ? cacheSize : ""));
                        }
                    });

                    // 检测是否有SD卡
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        //根据路径删除文件
                        File crashLogDir = new File(FileUtil.getEzEduChildCrashLogPath());
                        // The crash-log and APK directories are removed only when external storage
                        // is mounted, and each one only if it exists. Without mounted storage a
                        // warning is logged and both are left alone.
                        if(crashLogDir.exists())
                            FileUtil.deleteDir(crashLogDir);
                        File apkpath = new File(FileUtil.getEzEduChildApkPath());
                        if(apkpath.exists())
                            FileUtil.deleteDir(apkpath);
                    } else {
                        Log.w("Setting", "没有安装sd卡，不能进行删除，跳过");
                    }
                }
            }
        };
        // 设置内容
        if (dialogType == DIALOG_ENSURE_EXIT) {
            popupWindow.setTitle(getString(R.string.exit_app));
            popupWindow.setContent(getString(R.string.exit_app_confirm));
        } else if (dialogType == DIALOG_ENSURE_EIXTACCOUNT) {
            popupWindow.setTitle(getString(R.string.exit_account));
            popupWindow.setContent(getString(R.string.exit_account_confirm));
        } else {
            popupWindow.setTitle(getString(R.string.clear_localdata));
            popupWindow.setContent(getString(R.string.clear_localdata_confirm));

        }


        // The popup is anchored to this activity's decor view, so getContext() must return an
        // Activity for the cast to hold.
        popupWindow.show(((Activity) getContext()).getWindow()
                .getDecorView());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The phone-change flag is checked again on every resume, so the rebind row follows the
        // server state after the user comes back from another screen.
        RESTUtil.getRest().executeTask(getPhoneInfoRunnable);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    Runnable getPhoneInfoRunnable = new Runnable() {

        @Override
        public void run() {
                getInfoHttpRq();
        }
    };

    /**
     * Description：获取手机号是否更改HTTP请求
     */
    private void getInfoHttpRq() {
        // The request uses the cached access token and the id of the first school in the cached
        // login, so that list must hold at least one entry. The client type's numeric value is
        // sent as a string.
        final LoginResp mLoginResp = AppUtil.getCacheResp(getActivity(), LoginResp.class);
        // 本地缓存数据为空时直接返回
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        final Call<MySettingBean> mCall = mRestService.schoolphonechange(mLoginResp.getAccessToken(), mLoginResp.getSchoolInfo().get(0).getSchoolId() + "", AppUtil.getClientType(getActivity()).value() + "");
        mCall.enqueue(new Callback<MySettingBean>() {
            @Override
            public void onResponse(Response<MySettingBean> response, Retrofit retrofitInstance) {
                // When isPhonechange is true the rebind row is shown. When it is false the row is
                // set to GONE, so it takes up no space. Error bodies go to ErrorParseHelper.
                if (response.isSuccess()) {
                    if (response.body().isPhonechange()) {
                        rebindMobile.setVisibility(View.VISIBLE);
                    } else {
                        rebindMobile.setVisibility(View.GONE);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getActivity(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A network failure is only logged, and the rebind row keeps whatever visibility
                // it already had.
                LogUtils.e(throwable.getLocalizedMessage());
            }
        });
    }

    /*
     * 注销信息*/
    Runnable eixtAccountRunnable = new Runnable() {

        @Override
        public void run() {
                eixtAccountHttpRq();
        }
    };

    /**
     * Description：注销帐号请求
     */
    private void eixtAccountHttpRq() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getActivity(), LoginResp.class);
        // 本地缓存数据为空时直接返回
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<ResultResp> mCall = null;
        // Teachers use one delete endpoint and every other client type uses the other. Both take
        // the account id, the access token and the first school's id.
        if (AppUtil.getClientType(getActivity()).equals(ClientType.TEACHER)) {
            mCall = mRestService.deleteTeacherInfo(mLoginResp.getAccountId(), mLoginResp.getAccessToken(), mLoginResp.getSchoolInfo().get(0).getSchoolId() + "");
        } else {
            mCall = mRestService.deleteStudentInfo(mLoginResp.getAccountId(), mLoginResp.getAccessToken(), mLoginResp.getSchoolInfo().get(0).getSchoolId() + "");
        }
        mCall.enqueue(new Callback<ResultResp>() {

            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofitInstance) {
                // On success the saved password is blanked, the data cache is deleted and the
                // database is released, all before finishAllActivity. The next screen then depends
                // on the client type: login for teachers, the student welcome screen for everyone
                // else.
                if (response.isSuccess()) {
                    // 注销成功后，把登陆信息置为空
                    ToastManager.getInstance(getContext()).show("您已成功注销账号");
                    SharedUtil.putString(getActivity(), "PRE_LOGIN_PWD", "");
                    AppUtil.deleteDataCache(getActivity());
                    DBManager.initialized(getActivity()).release();
                    // 关闭所有Activity
                    AppManager.getAppManager().finishAllActivity();
                    if (AppUtil.getClientType(getActivity()).equals(ClientType.TEACHER))
                        SkipActivity.get(getActivity()).skipToActivity(ESLoginActivity.class);
                    else
                        SkipActivity.get(getActivity()).skipToActivity(WelcomeStudentActivity.class);
                } else {
                    ErrorParseHelper.parseErrorMsg(getActivity(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e(throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * EventBus subscriber for List<String> events; the body is empty, so received paths are
     * ignored.
     */
    @Subscribe
    public <T> void onEventMainThread(List<String> picturePaths) {
    }
}
