/*
 * Binds a phone number to an account. The user enters the number twice; a text watcher marks the
 * first field with a check icon while it passes the mobile format test. The next button hands
 * bundlingRunnable to RESTUtil's executor, and bundling() validates both fields and calls the "uc"
 * service with the number, the KEY_ID account id and the KEY_TITLE key. A true result opens the
 * success screen with the number. Other outcomes surface an error message or only a log line.
 */
package com.velvatra.common.app.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.StringUtil;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Description：绑定手机号码
 */
public class BundlingMobileActivity extends BaseTitleActivity {
    private Button btn_bundling_next;
    private EditText et_bunding;
    private EditText mobileEt;
    private TextView loginTv;
    /**
     * Updated by the watcher on valid input and overwritten by bundling() with the confirmation
     * field, so its last value is the second entry.
     */
    private String mobile;
    private String accountId;
    private String key;

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_bundling_mobile_layout;
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        et_bunding = (EditText) findViewById(R.id.bundling_mobile_mobile);
        mobileEt = (EditText) findViewById(R.id.bundling_mobile_mobile_again);
        btn_bundling_next = (Button) findViewById(R.id.bundling_mobile_next);
        loginTv = (TextView) findViewById(R.id.bundling_mobile_login);
    }

    TextWatcher mMobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing the field removes the icon and returns early, leaving mobile at its last
            // valid value.
            if (TextUtils.isEmpty(s)) {
                et_bunding.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                return;
            }
            if (StringUtil.checkIsMobile(s.toString())) {
                // mobile only changes on input that passes the format check; invalid text just
                // hides the icon.
                mobile = s.toString().trim();
                et_bunding.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.verify_access, 0);
            } else {
                et_bunding.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void setListener() {
        et_bunding.addTextChangedListener(mMobileWatcher);
        btn_bundling_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is not sent from the click handler itself but handed to RESTUtil's
                // executeTask.
                RESTUtil.getRest().executeTask(bundlingRunnable);
            }
        });

        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipToActivity(ESLoginActivity.class);
            }
        });
    }

    @Override
    public void initParams() {
        // Both extras are sent unchanged with the bind request; a missing extra is passed on as
        // null.
        accountId = getIntent().getStringExtra("KEY_ID");
        key = getIntent().getStringExtra("KEY_TITLE");
    }

    @Override
    public void setData() {
        btn_bundling_next.setBackgroundResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)
                ? R.drawable.common_item_corners_click_green_selector
                : R.drawable.common_item_corners_click_blue_selector);

        loginTv.setTextColor(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ?
                getResources().getColor(R.color.student_style_green) : getResources().getColor(R.color.zone_bule));
    }

    Runnable bundlingRunnable = new Runnable() {
        @Override
        public void run() {
            bundling();
        }
    };

    private void bundling() {
        // Both fields are trimmed, so surrounding spaces do not cause a mismatch.
        final String num = et_bunding.getText().toString().trim();
        mobile = mobileEt.getText().toString().trim();
        if (TextUtils.isEmpty(num)) {
            ToastManager.getInstance(getActivity()).show("请输入你的手机号码");
            return;
        }

        // Checks run in order: empty, then format, then equality, each showing its own toast and
        // stopping. For example, if "13800001111" passes the format check but the second field
        // holds "13800001112", the third check stops with the mismatch toast.
        if (!StringUtil.checkIsMobile(num)) {
            ToastManager.getInstance(getContext()).show("请输入正确的手机号");
            return;
        }

        if (!mobile.equals(num)) {
            ToastManager.getInstance(getContext()).show("手机输入不一致，请重新输入");
            return;
        }

        // The account is stored before the server answers, so it stays stored even if binding
        // fails.
        SharedUtil.putString(getContext(), "PRE_LOGIN_ACCOUNT", num);
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<ResultResp> mCall = mRestService.bundling(num, accountId, key);
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ResultResp mResultResp = response.body();
                    if (mResultResp != null) {
                        // A body whose result is false neither navigates nor shows a message; only
                        // the waiting state is hidden.
                        if (mResultResp.isResult()) {
                            //成功提示
                            skipToActivity(BunblingMobileSuccessActivity.class, "KEY_REBIND_MOBILE", num);
                        }
                    }
                } else {
                    // Non-success HTTP responses are turned into a user message from the error
                    // body.
                    ErrorParseHelper.parseErrorMsg(BundlingMobileActivity.this.getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A network failure is only logged and the waiting state hidden; the user gets no
                // toast here.
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                hideWaiting();
            }
        });
    }
}
