/*
 * Shows the currently bound mobile number, masked, as a step before the rebind screen, which the
 * next button opens. The button's background follows the client type: the green selector for
 * students and the blue one for all other clients.
 */
package com.velvatra.common.app.activity.myself;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvatra.common.app.activity.ESRebindMobileActiviy;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.StringUtil;
import com.zenvotra.veducloud.R;

/**
 * 更改手机号之前的提示页面,显示当前绑定的手机号
 */
public class ESRebindMobileHintActivity extends BaseTitleActivity {

    private Button btNext;

    private TextView mRebindNewMobile;
    private String mobile;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_rebind_mobile_hint_layout;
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
        // Only the next button is registered in setListener, so this is the single click path on
        // the screen; it opens the rebind activity.
        if (v.getId() == btNext.getId()) {//下一步
            skipToActivity(ESRebindMobileActiviy.class);
        }
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        setMiddleTxt("更改手机号");
        btNext = (Button) findViewById(R.id.rebind_mobile_over);
        mRebindNewMobile = (TextView) findViewById(R.id.rebind_mobile_success_new_mobile);

        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            btNext.setBackgroundResource(R.drawable.common_item_corners_click_green_selector);
        } else {
            btNext.setBackgroundResource(R.drawable.common_item_corners_click_blue_selector);
        }


    }

    @Override
    public void setListener() {
        btNext.setOnClickListener(this);
    }

    @Override
    public void initParams() {
        // The right title button has no role on this screen, so it is hidden and rightClick is
        // left empty.
        hideRight();
    }

    @Override
    public void setData() {
        // The bound number passed by the settings screen; only a non-empty one is shown, masked by
        // StringUtil.hidden with 4 and '*'.
        mobile = getIntent().getStringExtra("KEY_REBIND_MOBILE");
        if (!TextUtils.isEmpty(mobile)) {
            // For example, the call is StringUtil.hidden(mobile, 4, '*'), so the full number never
            // reaches the view.
            mRebindNewMobile.setText("当前绑定手机号：" + StringUtil.hidden(mobile, 4, '*'));

        }
        // 下次登录账号更新为最新的账号
        SharedUtil.putString(getContext(), "PRE_LOGIN_ACCOUNT", mobile);
    }
}
