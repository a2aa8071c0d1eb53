/*
 * Screen where a reviewer enters a reason and submits a review decision for a news item.
 * initParams reads the item id and the decision code from the launching intent, and
 * onCenterViewCreated sets up a reason field capped at 200 characters. The title bar's right
 * button validates the input and hands mAskforReasonRunnable to RESTUtil's executeTask.
 * reqAskforReason then posts the decision with the cached access token. On a successful result it
 * broadcasts a DataChanged event, closes DetailWebShareActivity and finishes this screen.
 */
package com.velvatra.common.http.askfor;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.velvatra.common.app.activity.DetailWebShareActivity;
import com.velvatra.common.base.AppManager;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTConfig;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.BtnClickUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;

import org.greenrobot.eventbus.EventBus;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AskForNewsNageReasonActivity extends BaseTitleActivity {

    private EditText et_reason;
    /**
     * Both values are read from the intent in initParams. result must parse as an int by the time
     * the request is built.
     */
    private String leaveId;
    private String result;

    @Override
    public void leftClick(View v) {
        finish();
    }


    @Override
    public void rightClick(View v) {
        // Because of trim, input made only of spaces counts as empty, so no request is started
        // without a reason.
        if (TextUtils.isEmpty(et_reason.getText().toString().trim())) {
            showToast("请先输入审批意见");
            return;
        }
        // isFastDoubleClick keeps rapid repeated taps from starting a second submission.
        if (!BtnClickUtils.isFastDoubleClick()) {
            // The waiting dialog shown here is hidden in both network callbacks.
            showWaiting("正在处理您的审批意见");
            RESTUtil.getRest().executeTask(mAskforReasonRunnable);
        } else {
            ToastManager.getInstance(getContext()).show("请勿重复提交！");
        }
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_askfor_approve_reason;
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        setMiddleTxt("审批意见");
        showRightBtn();
        setRightBtnTxt("确定");
        et_reason = (EditText) findViewById(R.id.et_askfor_approve_reason);
        // Caps the reason at 200 characters, matching the limit stated in the hint.
        InputFilter[] filters = {new InputFilter.LengthFilter(200)};
        et_reason.setFilters(filters);
        et_reason.setHint("请输入审批意见，200字以内（必填）");


        et_reason.addTextChangedListener(watcher);

    }

    /**
     * Attached to the reason field; none of its callbacks changes any state.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (null != s) {
                s.length();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {
        // A missing extra leaves these fields null. A null result then makes Integer.parseInt in
        // reqAskforReason throw NumberFormatException.
        leaveId = getIntent().getStringExtra("KEY_LEAVE_ID");
        result = getIntent().getStringExtra("KEY_TASK_RESULT");


    }

    @Override
    public void setData() {

    }

    /**
     * Wraps reqAskforReason so the submission can be handed to RESTUtil's executeTask.
     */
    Runnable mAskforReasonRunnable = new Runnable() {
        @Override
        public void run() {
            reqAskforReason();
        }
    };

    private void reqAskforReason() {
        // Reads the same trimmed text that rightClick checked.
        String reason = et_reason.getText().toString().trim();
        NewsNageReasonInfo info = new NewsNageReasonInfo();
        info.id=leaveId;
        // The decision arrives as a string. For example, an extra of "2" becomes checkStatus 2.
        info.checkStatus=Integer.parseInt(result);
        info.checkReason=reason;
        // Without a cached login there is no access token, so the method returns before anything
        // is sent.
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083(RESTConfig.NEWS_ISCHECKED);
        // leaveId is passed both as its own argument and as the body's id.
        Call<ResultResp> mCall = mRestService.submitNewsCheck(leaveId, info, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                // An HTTP success whose result is false or missing leaves the screen open and
                // shows no message; only hideWaiting runs.
                if (response.isSuccess()) {
                    ResultResp mResultResp = response.body();
                    if (mResultResp != null && mResultResp.isResult()) {
                        ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_sucess));
                        // The event is posted before the screens close. DetailWebShareActivity is
                        // finished along with this screen.
                        EventBus.getDefault().post(initEventData());
                        AppManager.getAppManager().finishActivity(DetailWebShareActivity.class);
                        finish();
                    }
                } else {
                    // For non-success responses, ErrorParseHelper builds the user message from the
                    // error body.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Network or conversion failures show the generic failure string and log the
                // throwable's message.
                ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_failed));
                LogUtils.d(throwable.getLocalizedMessage());
                hideWaiting();
            }
        });
    }

    /**
     * Wraps a Bundle carrying KEY_TASK_RESULT=true in a DataChanged event. This is the same key
     * name used to read the decision extra.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", true);
        return new DataChanged<Bundle>(mBundle);
    }
}
