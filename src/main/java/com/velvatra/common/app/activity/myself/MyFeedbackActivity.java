/*
 * Collects free-text feedback and submits it for the logged-in user. A tap on the submit button
 * trims the text and rejects it if it is empty or shorter than six characters. Otherwise it shows
 * a spinner and hands mFeedBackRunnable to the REST helper's executeTask, and that runnable calls
 * reqFeedback. reqFeedback checks the network and the cached login, then enqueues the request; on
 * a successful result it opens the success screen and closes this one. Each return path of
 * reqFeedback and its callbacks hides the spinner.
 */
package com.velvatra.common.app.activity.myself;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.velvatra.common.app.activity.AboutDetailWebActivity;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MyFeedbackActivity extends BaseTitleActivity {
    private EditText feedback;
    private Button mFeedBackBtn;
    /**
     * Trimmed text from the last accepted tap. reqFeedback reads it when building the request, so
     * it must be set before the runnable is handed to executeTask.
     */
    private String mFeedBackStr;

    /**
     * Wraps reqFeedback so that it can be passed to executeTask.
     */
    Runnable mFeedBackRunnable = new Runnable() {
        @Override
        public void run() {
            reqFeedback();
        }
    };

    @Override
    public int centerLayoutId() {
        return R.layout.activity_person_feedback_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // Opens the help page in the about web screen. The two arrays are matched by position,
        // giving the KEY_TITLE and KEY_URL extras.
        skipToActivity(AboutDetailWebActivity.class, new String[]{"KEY_TITLE", "KEY_URL"},
                new String[]{"小e常见问题反馈", "https://help.app.example/app_Help/appHDC.html"});
    }

    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        if (id == mFeedBackBtn.getId()) {
            mFeedBackStr = feedback.getText().toString().trim();
            if (TextUtils.isEmpty(mFeedBackStr)) {
                ToastManager.getInstance(getActivity()).show("反馈意见不能为空!");
            } else if (mFeedBackStr.length() < 6) {
                ToastManager.getInstance(getActivity()).show("最少输入6个非空格字符!");
            } else {
                showWaiting("正在处理您宝贵的意见");
                RESTUtil.getRest().executeTask(mFeedBackRunnable);
            }
        }
    }

    @Override
    public void onCenterViewCreated(View view) {
        showRightBtn();
        setRightBtnTxt("反馈");
        mFeedBackBtn = (Button) findViewById(R.id.commit_feedback_btn);
        // Same client-type rule as the other settings screens: students get their own selector and
        // all other clients get the blue one.
        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            mFeedBackBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.common_item_corners_click_g_student_selector));
        } else {
            mFeedBackBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.common_item_corners_click_blue_selector));
        }
        feedback = (EditText) findViewById(R.id.feedback_et);
    }

    @Override
    public void setListener() {
        mFeedBackBtn.setOnClickListener(this);
    }

    @Override
    public void setData() {

    }

    @Override
    public void initParams() {

    }

    private void reqFeedback() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // When showNetErrorToast returns true the request is dropped before the login is used. A
        // missing cached login then ends silently, with only the spinner closed.
        if (showNetErrorToast()) {
            hideWaiting();
            return;
        }
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        // The request goes to the service that getServiceAt8083 returns for "other", carrying the
        // access token and the trimmed text.
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("other");
        Call<ResultResp> mCall = mRestService.feedback(mLoginResp.getAccessToken(), mFeedBackStr);
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ResultResp mResultResp = response.body();
                    // Both HTTP success and a body with result true are needed; only then are the
                    // analytics event sent, the success page opened and this page finished. A
                    // false result or empty body shows the failure toast.
                    if (mResultResp != null && mResultResp.isResult()) {
                        ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_sucess));
                        EventUtil.setMobclickAgentEvent(getContext(),
                                UMengDataDistribution.ES_MINE_FEEDBACK_SUBMIT.name(),
                                UMengDataDistribution.ES_MINE_FEEDBACK_SUBMIT.value());
                        skipToActivity(MyFeedbackSuccessActivity.class);
                        finish();
                    } else {
                        ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_failed));
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // Runs after both branches, so the spinner is hidden even when finish was just
                // called on success.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                // A transport failure shows the same toast as a false result and logs the cause.
                ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_failed));
                LogUtils.d(t.getLocalizedMessage());
                hideWaiting();
            }
        });
    }
}
