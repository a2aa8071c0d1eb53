/*
 * Shows the confirmation screen after feedback is submitted, with the screen's title, image,
 * message and text color chosen by whether the cached client type is student or not. Below the
 * message it shows the account name from the cached login response. Both the title bar's left
 * button and the hardware back key close the screen.
 */
package com.velvatra.common.app.activity.myself;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.zenvotra.veducloud.R;

public class MyFeedbackSuccessActivity extends BaseTitleActivity {

    /**
     * mRebindSuccess holds the acknowledgement message and mRebindNewMobile shows the account
     * name, despite their names.
     */
    private TextView mRebindSuccess, mRebindNewMobile;
    private String mobile;
    private ImageView success_img;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_myfeedbacksuccess_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {}

    @Override
    public void onCenterViewCreated(View rootView) {
        setMiddleTxt("意见反馈");

        success_img = (ImageView) findViewById(R.id.success_img);
        // A student client gets the student image; any other client type falls to the teacher
        // image.
        success_img.setImageResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ?
                R.drawable.student_rsp_success : R.drawable.teacher_success_img);

        mRebindSuccess = (TextView) findViewById(R.id.rebind_mobile_over);
        mRebindSuccess.setText(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ?
                "童鞋~ ，小e已收到反馈" : "老师，已收到您的反馈");

        mRebindNewMobile = (TextView) findViewById(R.id.rebind_mobile_success_new_mobile);
        // The account-name color follows the same rule: student green for students, teacher blue
        // for every other client type.
        mRebindNewMobile
                .setTextColor(ContextCompat.getColor(this, AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.color.student_style_green : R.color.teacher_style_blue));
        // The login response is read from the cache AppUtil keeps, so the name shown is the one
        // stored at last login.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        mRebindNewMobile.setText(mLoginResp.getAccountName());

    }

    @Override
    public void setListener() {
        this.mRebindSuccess.setOnClickListener(this);
    }

    @Override
    public void initParams() {
        // The right title button is hidden, which matches rightClick having no action.
        hideRight();
    }

    @Override
    public void setData() {}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and just finishes the screen; every other key keeps the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
