/*
 * Collects a reason and a resume and submits them as one job application. The submit button checks
 * the network, debounces the tap and validates both fields, then shows a waiting dialog and hands
 * the request to RESTUtil's task executor. The request reads the cached login for the access token
 * and posts asynchronously. Every outcome hides the dialog, and only a successful result closes
 * the screen.
 */
package com.zenvotra.estudent.ui.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.BtnClickUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.estudent.R;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Applies for one job offer (KEY_ID = job id), opened from the offer's detail screen: the reason
 * and a short resume are posted to the jobs service. On success the screen closes, and the detail
 * screen reloads and shows "已经报名".
 */
public class JobsEntryActivity extends BaseTitleActivity {

    private EditText edtReason;
    private EditText edtResume;
    /**
     * Read from the KEY_ID extra in initParams; this stays null if the extra is missing.
     */
    private String jobId;
    /**
     * The trimmed text is stored in fields in rightClick, so the request sends the values that
     * passed validation.
     */
    private String reason;
    private String resume;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_jobs_entry_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // This stops early when there is a network error or a second tap comes too quickly, so one
        // press sends at most one request.
        if (showNetError() || BtnClickUtils.isFastDoubleClick()) {
            return;
        }
        // Trimming first means input made only of spaces counts as empty and is rejected below.
        reason = edtReason.getText().toString().trim();
        resume = edtResume.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            ToastManager.getInstance(getContext()).show("请填写报名理由");
            return;
        }
        if (TextUtils.isEmpty(resume)) {
            ToastManager.getInstance(getContext()).show("请填写个人简历");
            return;
        }
        // Every path in reqJobsEntry ends with hideWaiting: the missing login, onResponse and
        // onFailure.
        showWaiting("正在提交报名...");
        RESTUtil.getRest().executeTask(mEntryRunnable);
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View centerView) {
        setMiddleTxt("我要报名");
        showRightBtn();
        setRightBtnTxt("提交");
        edtReason = (EditText) findViewById(R.id.edt_jobs_entry_reason);
        edtResume = (EditText) findViewById(R.id.edt_jobs_entry_resume);
    }

    @Override
    public void initParams() {
        jobId = getIntent().getStringExtra("KEY_ID");
    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {

    }

    private Runnable mEntryRunnable = new Runnable() {
        @Override
        public void run() {
            reqJobsEntry();
        }
    };

    private void reqJobsEntry() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login, nothing is sent and the dialog is closed with no message.
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("jobs");
        // No attachment can be picked here, so the accessory URL is sent empty.
        Call<ResultResp> mCall = mRestService.jobs(mLoginResp.getAccessToken(), jobId, reason, resume, "");
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                hideWaiting();
                // A 2xx response still counts as a failure when its body is null or its result is
                // false; the screen then stays open so the user can submit again.
                if (response.isSuccess()) {
                    ResultResp mResultResp = response.body();
                    if (mResultResp != null && mResultResp.isResult()) {
                        ToastManager.getInstance(getContext()).show("报名成功");
                        finish();
                    } else {
                        ToastManager.getInstance(getContext()).show("报名失败，请稍后重试");
                    }
                } else {
                    // For a non-2xx status, the message is taken from the error body rather than
                    // shown as a fixed toast.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                ToastManager.getInstance(getContext()).show("报名失败，请检查网络");
                LogUtils.i("接口失败原因：" + throwable.toString());
            }
        });
    }
}
