/*
 * Login screen that reads account and password, saves them to shared preferences and asks
 * UserManager to log in, then gets the outcome through loginState. onCenterViewCreated binds the
 * views, adds the activity to the application's user task group and, on Android 6.0 and later,
 * requests storage and phone-state permissions. onActivityCreated then wires the listeners and
 * fills the fields from saved preferences. A successful login opens the client's main activity and
 * finishes every activity in that group. When either field gains focus, the soft keyboard height
 * is stored under the EmotionKeyboard preferences.
 */
package com.velvatra.common.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.base.BaseApplication;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.common.widget.ClearEditText;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ScreenUtils;
import com.zenvotra.veducloud.R;

public class ESLoginActivity extends BaseTitleActivity implements
        UserManager.LoginStateListener, ClearEditText.ClearEditTextFocusListener {

    private Button mLoginButton;
    private ClearEditText mAccountEdit;
    private ClearEditText mPwdEdit;
    private TextView mForgetpwdTv;
    private Context mContext;
    private CircleImageView mSchoolIcon;
    private TextView mSchoolName;
    private ImageView backIv;
    private LinearLayout mMainLayout;

    private int REQUEST_PERMISSION_CODE = 100;
    /**
     * Set to false if any requested permission is refused, and never set back to true.
     */
    private boolean grantResult = true;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_login_new_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {
        if (v.getId() == mLoginButton.getId()) {
            prepareLogin();
        } else if (v.getId() == mForgetpwdTv.getId()) {
            skipToActivity(ESReSetPwdActivity.class);
            EventUtil.setMobclickAgentEvent(mContext,
                    UMengDataDistribution.ES_USERLOGIN_FORHETPWD.name(),
                    UMengDataDistribution.ES_USERLOGIN_FORHETPWD.value());
        }
    }

    @Override
    public void onCenterViewCreated(View view) {
        showTopView(false);
        // Teacher clients get no left title button.
        if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) hideLeft();
        mContext = this;
        mMainLayout = (LinearLayout) findViewById(R.id.mainlayout);
        mLoginButton = (Button) findViewById(R.id.login_btn);
        mAccountEdit = (ClearEditText) findViewById(R.id.login_username_et);
        mPwdEdit = (ClearEditText) findViewById(R.id.login_pwd_et);

        mForgetpwdTv = (TextView) findViewById(R.id.forget_password_tv);
        mSchoolIcon = (CircleImageView) findViewById(R.id.my_user_icon);
        mSchoolName = (TextView) findViewById(R.id.login_school_name);
        backIv = (ImageView) findViewById(R.id.login_tech_back);
        // Registering here lets loginState close this screen along with the rest of the user task
        // group.
        BaseApplication.getsInstance().addActivity(this, BaseApplication.getsInstance().getUserActivityTask());
        initPermission();
    }

    /**
     * 判断权限，6.0以上，读取sd卡权限
     */
    private void initPermission() {
        // Below API 23 no runtime check is made. A request is sent if any one of the three
        // permissions is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检测是否有写的权限
            int hasWiteStoragePemisson = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            int hasReadStoragePemisson = checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
            int hasPhoneStatePemisson = checkSelfPermission("android.permission.READ_PHONE_STATE");

            if (hasWiteStoragePemisson != PackageManager.PERMISSION_GRANTED
                    || hasReadStoragePemisson != PackageManager.PERMISSION_GRANTED
                    || hasPhoneStatePemisson != PackageManager.PERMISSION_GRANTED) {
                requestMyPermission();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestMyPermission() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any single denial sets grantResult to false; for example, results granted, denied,
        // granted leave it false.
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
        mAccountEdit.setmOnFocusChangeListener(this);
        mPwdEdit.setmOnFocusChangeListener(this);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    @Override
    public void initParams() {


    }

    /**
     * Fills in the last attempted credentials. The school name falls back to the app name, and the
     * logo to a default drawable, when nothing has been saved.
     */
    @Override
    public void setData() {
        mAccountEdit.setText(SharedUtil.getString(getContext(),
                "PRE_LOGIN_ACCOUNT", ""));
        mPwdEdit.setText(SharedUtil.getString(getContext(),
                "PRE_LOGIN_PWD", ""));
        mSchoolName.setText(SharedUtil.getString(mContext, "schoolName", AppUtil.getCurrAppName(ESLoginActivity.this)));
        EaseUserUtils.setWebPictrue(mContext, SharedUtil.getString(mContext, "schoolLogo",""), mSchoolIcon, R.drawable.app_defaultimg);
    }


    /**
     * setListener dereferences the views bound in onCenterViewCreated, so it runs here rather than
     * earlier.
     */
    @Override
    public void onActivityCreated() {
        setOpenCloseAnimation(false);

        setListener();
        setData();
    }

    /**
     * Reloads the saved credentials each time the activity restarts after being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        mAccountEdit.setText(SharedUtil.getString(getContext(),
                "PRE_LOGIN_ACCOUNT", ""));
        mPwdEdit.setText(SharedUtil.getString(getContext(),
                "PRE_LOGIN_PWD", ""));
    }

    /**
     * An empty account or password stops with a toast before anything is saved. Otherwise the
     * waiting indicator is shown, both values are saved, and this activity is registered as the
     * login listener before login() is called.
     */
    private void prepareLogin() {
        final String accountEdit = mAccountEdit.getText().toString();
        final String pwdEdit = mPwdEdit.getText().toString();
        /** 判断账号和密码不能为空 */
        if (TextUtils.isEmpty(accountEdit) || TextUtils.isEmpty(pwdEdit)) {
            ToastManager.getInstance(getContext())
                    .show(getResources().getString(R.string.login_error_tip));
            return;
        }
        showWaiting(getResources().getString(R.string.Is_landing));
        SharedUtil.putString(getContext(), "PRE_LOGIN_ACCOUNT",
                accountEdit);
        SharedUtil.putString(getContext(), "PRE_LOGIN_PWD", pwdEdit);
        UserManager.getInstance(getApplicationContext()).addLoginStateListener(
                this, this);
        UserManager.getInstance(getApplicationContext()).login();

    }

    /**
     * 登录之后状态回调
     *
     * @param status
     */
    @Override
    public void loginState(boolean status) {
        // The waiting indicator is cleared for both outcomes; a failure leaves the user on this
        // screen with no message from here.
        hideWaiting();
        if (status) {
            skipToActivity(AppUtil.getActClass(getContext()));
            // This screen closes too, because onCenterViewCreated added it to this group.
            BaseApplication.getsInstance().finishAll(BaseApplication.getsInstance().getUserActivityTask());
        }
    }

    @Override
    public void onFocusChange(boolean onFocus) {
        if (onFocus) {
            /**
             * 输入框获得焦点时记录软键盘高度
             */
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The height is measured only while the input method is active; a reading of 0 means
            // it could not be read, and nothing is stored.
            if (imm.isActive()) {//软键盘是打开状态
                SharedPreferences sp = getSharedPreferences("EmotionKeyboard", Context.MODE_PRIVATE);
                int softHeight = ScreenUtils.getSupportSoftInputHeight(this);
                if (softHeight > 0) {//是可以获取到键盘高度的
                    // Clamped from below: a reading smaller than MININPUT_HEIGHT stores
                    // MININPUT_HEIGHT instead.
                    softHeight = softHeight > ScreenUtils.MININPUT_HEIGHT ? softHeight : ScreenUtils.MININPUT_HEIGHT;
                    sp.edit().putInt("soft_input_height", softHeight).apply();
                }
            }
        }
    }
}
