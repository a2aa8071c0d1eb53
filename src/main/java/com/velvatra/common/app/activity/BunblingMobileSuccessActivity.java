/*
 * Confirms a finished phone binding. It shows the number passed as KEY_REBIND_MOBILE and saves it
 * as the pre-login account so the login screen can start from it. The button and text are tinted
 * green for the student client and blue otherwise. Tapping the button opens the login screen and
 * closes every activity held by AppManager.
 */
package com.velvatra.common.app.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvatra.common.base.AppManager;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.SharedUtil;
import com.zenvotra.veducloud.R;

/**
 * Description：绑定手机号码成功
 *
 */
public class BunblingMobileSuccessActivity extends BaseTitleActivity {

    private Button mRebindSuccess;

    private TextView mRebindNewMobile, mRebindText;

    private String mobile;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_bundling_mobile_success_layout;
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
        // The login screen is started first and then all tracked activities are finished.
        if (v.getId() == mRebindSuccess.getId()) {
            skipToActivity(ESLoginActivity.class);
            AppManager.getAppManager().finishAllActivity();
        }
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        mRebindSuccess = (Button) findViewById(R.id.rebind_mobile_over);
        mRebindNewMobile = (TextView) findViewById(R.id.rebind_mobile_success_new_mobile);
        mRebindText = (TextView) findViewById(R.id.bundling_mobile_psw_txt);
    }

    @Override
    public void setListener() {
        mRebindSuccess.setOnClickListener(this);
    }

    @Override
    public void initParams() {
        hideRight();
    }

    @Override
    public void setData() {
        mobile = getIntent().getStringExtra("KEY_REBIND_MOBILE");
        if (!TextUtils.isEmpty(mobile)) {
            // The label is only set when a number arrived, so a missing extra leaves the layout's
            // default text.
            mRebindNewMobile.setText("已绑定手机号：" + mobile);
        }
        // This write is not guarded by the empty check above, so whatever arrived, even nothing,
        // becomes the stored pre-login account.
        SharedUtil.putString(getContext(), "PRE_LOGIN_ACCOUNT", mobile);

        // The client type is read twice, once for the button background and once for the text
        // color below; STUDENT gets green and any other type gets blue.
        mRebindSuccess.setBackgroundResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.drawable.common_item_corners_click_green_selector
                : R.drawable.common_item_corners_click_blue_selector);
        mRebindText.setTextColor(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? getResources().getColor(R.color.student_style_green) : getResources().getColor(R.color.zone_bule));
    }
}
