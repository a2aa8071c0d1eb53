/*
 * Lets a logged-in user replace their phone number. The current number is shown masked. The code
 * button is enabled once the typed number passes StringUtil.checkIsMobile, and it requests an SMS
 * code. After a confirmation dialog, the account id, new number and code go to the "uc" service,
 * and on success ESRebindMobileSuccessActivity opens with the new number. The mobile field, set by
 * the text watcher, and the code field, set by the dialog, are shared state read later by the
 * request methods started through RESTUtil's executeTask. Both requests need a cached LoginResp
 * for the access token. A receiver registered in initParams and unregistered in onDestroy
 * refreshes the masked number.
 */
package com.velvatra.common.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.StringUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CountDownButtonView;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloAction;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloInfo;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloView;
import com.velvatra.commonlib.applib.hintdialog.interfaces.LemonHelloActionDelegate;
import com.zenvotra.veducloud.R;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class ESRebindMobileActiviy extends BaseTitleActivity implements CountDownButtonView.CountDownListener {

    private TextView mCurrMobile;
    private EditText mRebindMobile, mCode;
    private CountDownButtonView mGetCode;
    private Button mRebindNext;

    @Override
    public int centerLayoutId() {
        // The layout depends on the client type, so every view id looked up in onCenterViewCreated
        // has to exist in both layouts.
        return AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.layout.activity_rebind_mobile_layout : R.layout.activity_rebind_mobile_school_layout;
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
        if (v.getId() == mRebindNext.getId()) {
            prepareRebind();
        }
    }


    @Override
    public void onCenterViewCreated(View rootView) {
        mCurrMobile = (TextView) findViewById(R.id.rebind_mobile_curr);
        mRebindMobile = (EditText) findViewById(R.id.rebind_mobile_mobile);
        mCode = (EditText) findViewById(R.id.rebind_mobile_code);
        mGetCode = (CountDownButtonView) findViewById(R.id.rebind_mobile_getcode);
        mGetCode.setBackgroundResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.drawable.common_item_corners_click_green_login_selector : R.drawable.common_item_corners_click_blue_selector);
        mRebindNext = (Button) findViewById(R.id.rebind_mobile_next);
        mRebindNext.setBackgroundResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.drawable.common_item_corners_click_green_selector : R.drawable.common_item_corners_click_blue_selector);
        // STUDENT clients get the title through setMiddleTxt. TEACHER clients get empty middle
        // text and the title through setHeadTitle_Text. Any other type gets empty middle text and
        // no head title.
        setMiddleTxt(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? "验证手机号" : "");
        if(AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)){
            setHeadTitle_Text("验证手机号");
        }
    }

    @Override
    public void initParams() {
        hideRight();
        AppUtil.registBroadcast(getContext(), mUserReceiver, "USER_DATA_CHANGED");
    }

    @Override
    public void setData() {
        // If no UserInfo is cached, the number field stays empty and a fetch is requested.
        // mUserReceiver fills the number in when a USER_DATA_CHANGED broadcast arrives.
        UserInfo mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
        if (mUserInfo == null) {
            UserManager.getInstance(getApplicationContext()).getUserInfo(false);
        } else {
            mCurrMobile.setText(StringUtil.hidden(mUserInfo.getUserInfo().getPhone(), 4, '*'));
        }
    }

    @Override
    public void setListener() {
        mRebindMobile.addTextChangedListener(mMobileWatcher);
        mGetCode.addCountDownListener(this);
        mRebindNext.setOnClickListener(this);
    }

    @Override
    public void countDownClicked(View v) {
        RESTUtil.getRest().executeTask(mGetCodeRunnable);
    }

    BroadcastReceiver mUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("USER_DATA_CHANGED".equals(action)) {
                // The cache name comes from the broadcast extra, and the loaded entry is cast to
                // UserInfo. A null result leaves the displayed number unchanged.
                String fileName = intent.getStringExtra("KEY_CACHE_NAME");
                UserInfo mUserInfo = (UserInfo) AppUtil.getCacheResp(context, fileName);
                if (mUserInfo != null) {
                    mCurrMobile.setText(StringUtil.hidden(mUserInfo.getUserInfo().getPhone(), 4, '*'));
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtil.unregistBroadcast(getContext(), mUserReceiver);
    }

    /**
     * Holds the last trimmed text that passed checkIsMobile. Later invalid edits disable the code
     * button but leave this value as it was.
     */
    private String mobile;
    TextWatcher mMobileWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The check runs on the untrimmed text, while the stored value is trimmed.
            if (!TextUtils.isEmpty(s)&& StringUtil.checkIsMobile(s.toString())) {
                mobile = s.toString().trim();
                mGetCode.setEnabled(true);
                // A valid number shows the verify_access drawable at the end of the field; an
                // invalid one removes all compound drawables.
                mRebindMobile.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.verify_access,0);
            } else {
                mGetCode.setEnabled(false);
                mRebindMobile.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    Runnable mGetCodeRunnable = new Runnable() {
        @Override
        public void run() {
            reqGetCode();
        }
    };

    private void reqGetCode() {
        // The network check comes before the login check. Either one returning early means no
        // request is sent and the countdown is left as it is.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (showNetErrorToast()) {
            return;
        }
        if (mLoginResp == null) return;
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<ResultResp> mCall = mRestService.getnote(mobile, 2, mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ResultResp mResultResp = response.body();
                    if (mResultResp != null) {
                        if (mResultResp.isResult()) {
                            ToastManager.getInstance(getContext()).show("获取验证码成功");
                        }
                    }
                } else {
                    // stopCountDown is called only for an HTTP error status. A successful response
                    // with a false result, or a transport failure, leaves the countdown running.
                    mGetCode.stopCountDown();
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.d(throwable.getLocalizedMessage());
            }
        });
    }

    private String code;
    private void prepareRebind() {
        // getText returns the field's live Editable, so code takes whatever the field holds when
        // "确定" is tapped, not when the dialog opened.
        final CharSequence codeSequence = mCode.getText();
        // The checks run in order: missing number, empty code, then invalid number. Each shows one
        // toast and stops before any dialog appears.
        if (TextUtils.isEmpty(mobile)) {
            ToastManager.getInstance(getContext()).show("输入手机号");
            return;
        }
        if (TextUtils.isEmpty(codeSequence)) {
            ToastManager.getInstance(getContext()).show("输入验证码");
            return;
        }
        if (!StringUtil.checkIsMobile(mobile)) {
            ToastManager.getInstance(getContext()).show("输入正确的手机号");
            return;
        }
        LemonHelloInfo info = new LemonHelloInfo()
                .setTitle("确定更改手机")
                .setContent("新手机号：" + mobile)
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
                        // This must be set before the Runnable starts, because reqRebindNext reads
                        // the code field rather than taking a parameter.
                        code = codeSequence.toString().trim();
                        // Each early return in reqRebindNext and both of its callbacks hide this
                        // indicator.
                        showWaiting("正在绑定手机号...");
                        RESTUtil.getRest().executeTask(mRebindNextRunnable);
                    }
                }));
        info.show(this);
    }

    Runnable mRebindNextRunnable = new Runnable() {
        @Override
        public void run() {
            reqRebindNext();
        }
    };

    private void reqRebindNext() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (showNetErrorToast()) {
            hideWaiting();
            return;
        }
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<ResultResp> mCall = mRestService.rebindMobile(mLoginResp.getAccountId(),mobile,code, mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    // Success is judged by HTTP status alone; the body is not inspected. The new
                    // number goes to the next screen under the extra "KEY_REBIND_MOBILE", and this
                    // activity is not finished.
                    skipToActivity(ESRebindMobileSuccessActivity.class,new String[]{"KEY_REBIND_MOBILE"},new String[]{mobile});
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On a transport failure, the message is logged, the waiting indicator is hidden,
                // and a binding-failed toast is shown.
                LogUtils.e(throwable.getLocalizedMessage());
                hideWaiting();
                ToastManager.getInstance(getContext()).show("绑定手机号失败");
            }
        });

    }

}
