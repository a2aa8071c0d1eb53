/*
 * Student login screen. On creation it binds the views, registers itself in the application's user
 * activity task, and on API 23 and later asks for storage and phone-state permissions if any is
 * missing. It then refills the last saved account and password from shared preferences, along with
 * the school name and logo. Tapping login checks both fields, shows a loading dialog, saves the
 * inputs, registers this activity as a login-state listener and calls UserManager's login. The
 * loginState callback either opens the activity class chosen by AppUtil or closes the dialog.
 */
package com.velvatra.common.app.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.base.BaseApplication;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LoadingDialogUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.common.widget.ClearEditText;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ImageFetcher;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ScreenUtils;
import com.zenvotra.veducloud.R;

/**
 * 学生登录界面
 */
public class ESLoginStudentActivity extends BaseTitleActivity implements UserManager.LoginStateListener, ClearEditText.ClearEditTextFocusListener {
    private Button mLoginButton;
    private ClearEditText mAccountEdit, mPwdEdit;
    private Context mContext;
    private TextView mForgetpwdTv, mSchoolNameTv;
    private CircleImageView mSchoolImg;
    private ImageFetcher mImagePic;
    private ImageView backIv;
    private InputMethodManager manager;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_login_student_layout;
    }

    @Override
    public void leftClick(View v) {

    }

    @Override
    public void rightClick(View v) {

    }

    /**
     * Dispatches clicks by view id; only the login button and the forget-password text send clicks
     * here, registered in setListener. The forget-password branch opens the reset screen and logs
     * an analytics event using the enum constant's name and value.
     */
    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        if (id == mLoginButton.getId()) {
            prepareLogin();
        } else if (id == mForgetpwdTv.getId()) {
            skipToActivity(ESReSetPwdActivity.class);
            EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_USERLOGIN_FORHETPWD.name(), UMengDataDistribution.ES_USERLOGIN_FORHETPWD.value());
        }
    }

    /**
     * setListener and setData use the views looked up here, so this must run before them.
     */
    @Override
    public void onCenterViewCreated(View view) {
        showTopView(false);
        mContext = this;
        mLoginButton = this.findViewById(R.id.login_btn);
        mAccountEdit = this.findViewById(R.id.login_username_et);
        mPwdEdit = this.findViewById(R.id.login_pwd_et);
        mForgetpwdTv = this.findViewById(R.id.forget_password_tv);
        mSchoolNameTv = this.findViewById(R.id.login_school_name);
        mSchoolImg = this.findViewById(R.id.my_user_icon);
        backIv = findViewById(R.id.login_student_back);
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Joining the user activity task lets a successful login close this screen together with
        // the rest of that task through finishAll.
        BaseApplication.getsInstance().addActivity(this,
                BaseApplication.getsInstance().getUserActivityTask());
        initPermission();
    }

    /**
     * 版本不低于23，需要动态权限
     */
    private void initPermission() {
        // Runtime checks apply only from API 23. If any one of the three permissions is missing,
        // all three are requested together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWiteStoragePemisson = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadStoragePemisson = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasPhoneStatePemisson = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (hasWiteStoragePemisson != PackageManager.PERMISSION_GRANTED ||
                    hasReadStoragePemisson != PackageManager.PERMISSION_GRANTED ||
                    hasPhoneStatePemisson != PackageManager.PERMISSION_GRANTED) {
                requestMyPermission();
            }
        }
    }

    /**
     * Starts true. The permission callback sets it to false when any requested permission is
     * denied, and nothing sets it back to true.
     */
    private boolean grantResult = true;
    /**
     * The permission callback compares against this code, so results from other requests are
     * ignored.
     */
    private int REQUEST_PERMISSION_CODE = 100;

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestMyPermission() {
        String[] strings = new String[]
                {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE
                };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(strings, REQUEST_PERMISSION_CODE);
        }
    }

    /**
     * 动态申请权限回调接口
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denial is enough to clear grantResult: the results granted, denied, granted
        // give false. An empty results array, such as a cancelled request, leaves the flag
        // unchanged.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    grantResult = false;
                }
            }
        }
    }

    @Override
    public void setListener() {
        mLoginButton.setOnClickListener(this);
        mForgetpwdTv.setOnClickListener(this);
        // These focus callbacks arrive in onFocusChange below.
        mAccountEdit.setmOnFocusChangeListener(this);
        mPwdEdit.setmOnFocusChangeListener(this);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {
        // An empty string is the default, so the fields stay blank when nothing has been saved
        // yet.
        mAccountEdit.setText(SharedUtil.getString(getContext(), "PRE_LOGIN_ACCOUNT", ""));
        mPwdEdit.setText(SharedUtil.getString(getContext(), "PRE_LOGIN_PWD", ""));
        // Falls back to the current app name when no school name is stored. An empty stored logo
        // URL leaves the placeholder drawable in place.
        mSchoolNameTv.setText(SharedUtil.getString(mContext, "schoolName", AppUtil.getCurrAppName(this)));
        EaseUserUtils.setWebPictrue(mContext, SharedUtil.getString(mContext, "schoolLogo", ""), mSchoolImg, R.drawable.app_defaultimg);
    }

    @Override
    public void onActivityCreated() {
        // Listeners are attached before the fields are filled.
        setOpenCloseAnimation(false);
        setListener();
        setData();
    }

    private Dialog loadingDialog;

    /**
     * Both fields must be non-empty to proceed. TextUtils.isEmpty only rejects null or a
     * zero-length string, so an account of "  " with password "x" still starts a login. If either
     * field is empty, a toast is shown instead.
     */
    private void prepareLogin() {
        String uName = mAccountEdit.getText().toString();
        String uPwd = mPwdEdit.getText().toString();
        // 填写帐号与密码
        if (!TextUtils.isEmpty(uName) && !TextUtils.isEmpty(uPwd)) {
            // Each attempt creates a new dialog and replaces the earlier reference, so only the
            // newest dialog can be dismissed later.
            loadingDialog = LoadingDialogUtils.createLoadingDialog(getContext(), getResources().getString(R.string.Is_landing));
            if (loadingDialog != null) {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
            // The inputs are stored under the same keys that setData and onRestart read back.
            // login() takes no arguments and is called only after these writes.
            SharedUtil.putString(this.getContext(), "PRE_LOGIN_ACCOUNT", uName);
            SharedUtil.putString(this.getContext(), "PRE_LOGIN_PWD", uPwd);
            // Registering before calling login() ensures this activity is already listening when
            // loginState is reported.
            UserManager.getInstance(this.getApplicationContext()).addLoginStateListener(this, this);
            UserManager.getInstance(this.getApplicationContext()).login();
        } else {
            ToastManager.getInstance(ESLoginStudentActivity.this.getContext()).show(this.getResources().getString(R.string.login_error_tip));
        }
    }

    /**
     * On success it moves to the activity class given by AppUtil and finishes every activity in
     * the user task, this one included. On failure it only closes the loading dialog and shows no
     * message of its own.
     */
    @Override
    public void loginState(boolean result) {
        if (result) {
            skipToActivity(AppUtil.getActClass(this.getContext()));
            BaseApplication.getsInstance().finishAll(BaseApplication.getsInstance().getUserActivityTask());
        } else {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed is dismissed here.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Reloads the saved account and password when the user returns from another screen, so values
     * stored in the meantime appear in the fields.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        mAccountEdit.setText(SharedUtil.getString(getContext(), "PRE_LOGIN_ACCOUNT", ""));
        mPwdEdit.setText(SharedUtil.getString(getContext(), "PRE_LOGIN_PWD", ""));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that reach the activity itself, not ones consumed by child views, hide the
        // keyboard here. The event is then still passed to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null)
                if (getCurrentFocus().getWindowToken() != null) {
                    //输入法显示时隐藏输入法
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Runs when an edit field gains focus while an input method is active, and records the
     * measured soft-keyboard height in the "EmotionKeyboard" preferences. A measured height of
     * zero or less is not stored. A positive height below ScreenUtils.MININPUT_HEIGHT is raised to
     * that minimum before saving.
     */
    @Override
    public void onFocusChange(boolean focustMode) {
        if (focustMode) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                SharedPreferences sharedPreferences = getSharedPreferences("EmotionKeyboard", Context.MODE_PRIVATE);
                int softHeight = ScreenUtils.getSupportSoftInputHeight(this);
                if (softHeight > 0) {
                    softHeight = softHeight > ScreenUtils.MININPUT_HEIGHT ? softHeight : ScreenUtils.MININPUT_HEIGHT;
                    sharedPreferences.edit().putInt("soft_input_height", softHeight).apply();
                }
            }
        }
    }
}
