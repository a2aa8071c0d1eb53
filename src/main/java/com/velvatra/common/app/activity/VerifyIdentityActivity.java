/*
 * Checks a user's identity at one school. The school id comes from the "KEY_ID" extra and its name
 * from "KEY_TITLE", and the user enters a name and a student number or ID-card suffix. The submit
 * button hands validateRunnable to RESTUtil's executeTask. validate checks the inputs and calls
 * the validate endpoint of the "uc" service. A successful reply forwards the returned account id
 * and key to BundlingMobileActivity.
 */
package com.velvatra.common.app.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ValidateResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 类描述：验证身份
 */
public class VerifyIdentityActivity extends BaseTitleActivity {

    private String schoolId;
    private TextView tv_school;
    private Button btn_verfy_submit;
    private EditText verfy_username_et;
    private EditText verfy_code_et;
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

        return R.layout.activty_verfyldentity_layout;
    }

    @Override
    public void onCenterViewCreated(View view) {
        showLeftImg();
        hideRight();
        tv_school = (TextView) findViewById(R.id.tv_schoolname);

        btn_verfy_submit = (Button) findViewById(R.id.btn_verfy_submit);

        verfy_username_et = (EditText) findViewById(R.id.verfy_username_et);

        verfy_code_et = (EditText) findViewById(R.id.verfy_code_et);
        tv_school.setText(getIntent().getStringExtra("KEY_TITLE"));
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void setListener() {
        btn_verfy_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RESTUtil.getRest().executeTask(validateRunnable);
            }
        });
    }

    @Override
    public void initParams() {
        schoolId = getIntent().getStringExtra("KEY_ID");
    }

    @Override
    public void setData() {
        // Student clients get the green button style, every other client type the blue one.
        btn_verfy_submit.setBackgroundResource( AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?R.drawable.common_item_corners_click_green_selector:R.drawable.common_item_corners_click_blue_selector);
    }

    /**
     * Wraps validate so it can be handed to executeTask.
     */
    Runnable validateRunnable = new Runnable() {
        @Override
        public void run() {
            validate();
        }
    };

    private void validate() {
        String name = verfy_username_et.getText().toString().trim();
        String code = verfy_code_et.getText().toString().trim();

        // Inputs are trimmed and checked in order, so with both blank only the name prompt appears
        // and no request is sent.
        if (TextUtils.isEmpty(name)) {
            ToastManager.getInstance(getActivity()).show("请输入你的姓名");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastManager.getInstance(getActivity()).show("请输入你的学号或身份证后6位");
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getService("uc");
        // schoolId is whatever "KEY_ID" held; it is null if the extra was absent.
        final Call<ValidateResp> mCall = mRestService.validate(name, code, schoolId);
        mCall.enqueue(new Callback<ValidateResp>() {
            @Override
            public void onResponse(Response<ValidateResp> response, Retrofit retrofit) {
                // A successful status with a null body does nothing beyond hiding the waiting
                // indicator; error statuses are handed to ErrorParseHelper.
                if (response.isSuccess()) {
                    ValidateResp resp = response.body();
                    if (resp != null) {
                        accountId = resp.getAccountId();
                        key = resp.getKey();
                        // Extras pair by position: accountId goes under "KEY_ID" and the key under
                        // "KEY_TITLE".
                        skipToActivity(BundlingMobileActivity.class, new String[]{"KEY_ID", "KEY_TITLE"}, new String[]{accountId, key});
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // Reached on both success and error statuses, so the waiting indicator is cleared
                // after any reply.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Runs when no response is obtained at all: a fixed toast is shown, the message
                // logged and the waiting indicator hidden.
                ToastManager.getInstance(getContext()).show("验证失败，请向老师反馈！");
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                hideWaiting();
            }
        });

    }
}
