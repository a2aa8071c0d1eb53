/*
 * Collects a new password twice and, once the user confirms a dialog, asks the "uc" REST service
 * to reset it for the phone number and SMS code passed in the launching Intent. onOtherClick
 * checks the two fields and shows the dialog. Its confirm action starts mModifyPwd, which runs
 * reqResetPwd, and on success the app moves to ESReSetPwdSuccessActivity. initParams styles
 * btn_ensure, so it relies on onCenterViewCreated having found the views first. The PwdWatcher
 * instances share the localVerifyAccess flag with the click handler.
 */
package com.velvatra.common.app.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloAction;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloInfo;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloView;
import com.velvatra.commonlib.applib.hintdialog.interfaces.LemonHelloActionDelegate;
import com.zenvotra.veducloud.R;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/*
* 重置密码确认密码界面
* */
public class ESReSetPwdEnsureActivity extends BaseTitleActivity {
    private Button btn_ensure;
    private EditText etFirPwd, etSenPwd;
    /**
     * Starts false, so a tap before any text is typed fails the length check.
     */
    private boolean localVerifyAccess = false;
    private String firstPwd;
    private String secondPwd;
    /**
     * Filled from the Intent extras "code" and "phone" in initParams; they are null if the extras
     * are absent and are sent as they are to resetCodePwd.
     */
    private String smsCode,phone;


    @Override
    public int centerLayoutId() {
        return R.layout.activity_reset_pwd_ensure_layout;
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
        int id = v.getId();
        if (id == btn_ensure.getId()) {
            // Trimming means leading and trailing spaces are neither compared nor sent, so "
            // abc123 " and "abc123" count as the same password.
            firstPwd = etFirPwd.getText().toString().trim();
            secondPwd = etSenPwd.getText().toString().trim();
            // The checks run in order: first field empty, second field empty, mismatch, then
            // length. Each one stops at its first toast, and for an empty field it also moves
            // focus there.
            if (TextUtils.isEmpty(firstPwd)) {
                ToastManager.getInstance(getContext()).show(getResources().getString(R.string.Password_cannot_be_empty));
                etFirPwd.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(secondPwd)) {
                ToastManager.getInstance(getContext()).show(getResources().getString(R.string.Password_cannot_be_empty));
                etSenPwd.requestFocus();
                return;
            }
            if (!secondPwd.equals(firstPwd)) {
                ToastManager.getInstance(getContext()).show(getResources().getString(R.string.Two_input_password));
                return;
            }
            // The 6 to 12 character rule is tracked by PwdWatcher. Both fields share this one
            // flag, so it holds the result for whichever field was edited last, measured on the
            // untrimmed text. It is checked, together with the trimmed length, only after the two
            // trimmed values are found equal.
            if (!localVerifyAccess || firstPwd.length() < 6) {
                ToastManager.getInstance(getContext()).show("密码长度需在6-12位之间");
                return;
            }

            if (!TextUtils.isEmpty(firstPwd) && !TextUtils.isEmpty(secondPwd)) {
                // No request is made until "确定" is tapped; "取消" only closes the dialog and leaves
                // both fields as they are.
                LemonHelloInfo info = new LemonHelloInfo()
                        .setTitle("提示")
                        .setContent("确认重设密码")
                        .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
                            @Override
                            public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                helloView.hide();
                            }
                        }))
                        .addAction(new LemonHelloAction("确定", new LemonHelloActionDelegate() {
                            @Override
                            public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                helloView.hide();
                                // The waiting indicator is hidden again on every path through
                                // reqResetPwd's callbacks.
                                showWaiting(null);
                                RESTUtil.getRest().executeTask(mModifyPwd);
                            }
                        }));
                info.show(this);
            }
        }
    }

    /**
     * The reset request is wrapped in a Runnable so that it goes through RESTUtil's executeTask
     * instead of being enqueued directly from the dialog callback.
     */
    Runnable mModifyPwd = new Runnable() {
        @Override
        public void run() {
            reqResetPwd();
        }
    };

    @Override
    public void onCenterViewCreated(View rootView) {
        setMiddleTxt("重设密码");
        btn_ensure = (Button) findViewById(R.id.btn_reset_ensure);
        hideRight();
        etFirPwd = (EditText) findViewById(R.id.et_reset_ensure_fir_pwd);
        etSenPwd = (EditText) findViewById(R.id.et_reset_ensure_repassword);
    }

    @Override
    public void setListener() {
        btn_ensure.setOnClickListener(this);
        etFirPwd.addTextChangedListener(new PwdWatcher(etFirPwd));
        etSenPwd.addTextChangedListener(new PwdWatcher(etSenPwd));
    }

    @Override
    public void initParams() {
        Intent mIntent = getIntent();
        smsCode = mIntent.getStringExtra("code");
        phone = mIntent.getStringExtra("phone");
        // A STUDENT client gets the green selector; any other client type gets the blue one.
        btn_ensure.setBackgroundResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.drawable.common_item_corners_click_green_login_selector : R.drawable.common_item_corners_click_blue_selector);
    }

    @Override
    public void setData() {

    }

    /**
     * Sends phone, smsCode and the firstPwd value stored by the last valid tap. Success needs
     * three things: an HTTP success, a non-null body, and isResult() true. Only then does it log
     * the analytics event, open the success screen and finish. A null body or a false result only
     * hides the waiting indicator, and the user stays on this screen.
     */
    private void reqResetPwd() {
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<ResultResp> mCall = mRestService.resetCodePwd(phone, smsCode, firstPwd);
        mCall.enqueue(new retrofit.Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ResultResp mResultResp = response.body();
                    if (mResultResp != null) {
                        if (mResultResp.isResult()) {
                            hideWaiting();
                            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_USERLOGIN_FORHETPWD_M_YES.name(), UMengDataDistribution.ES_USERLOGIN_FORHETPWD_M_YES.value());
                            skipToActivity(ESReSetPwdSuccessActivity.class);
                            finish();

                        }

                    }
                } else {
                    // For a non-success HTTP status, the error body goes to ErrorParseHelper along
                    // with the context.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On a transport failure, the generic password-failure string is shown and the
                // exception message is logged.
                ToastManager.getInstance(getContext()).show(getResources().getString(R.string.password_failed));
                LogUtils.d(throwable.getLocalizedMessage());
                hideWaiting();

            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity itself clears the error markers on both fields
        // before normal handling.
        etFirPwd.setError(null);
        etSenPwd.setError(null);
        return super.onTouchEvent(event);
    }

    /**
     * 监听添加密码
     */
    private class PwdWatcher implements TextWatcher {
        private EditText mEditTxt;
        public PwdWatcher(EditText mEditTxt){
            this.mEditTxt = mEditTxt;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The length counts every character, spaces included. For example, typing a sixth
            // character sets the flag to true, and a thirteenth sets it back to false.
            if (s.length() >= 6 && s.length() <= 12) {
                localVerifyAccess = true;
            } else {
                localVerifyAccess = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
