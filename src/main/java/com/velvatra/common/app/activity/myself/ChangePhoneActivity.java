/*
 * Lets the user enter a new phone number and checks it when the confirm button is pressed. A valid
 * number is returned by posting the bare String on the default EventBus, after which the screen
 * closes. Any subscriber that accepts String events receives it, and nothing is saved here.
 */
package com.velvatra.common.app.activity.myself;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.StringUtil;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改手机号
 */

public class ChangePhoneActivity extends BaseTitleActivity {


    private EditText mEditText;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_phone_change_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

        String mPhonenumber = mEditText.getText().toString().trim();
        // Empty input and input that fails StringUtil.checkIsMobile each show a toast and keep the
        // screen open; only a valid number is posted.
        if(TextUtils.isEmpty(mPhonenumber)){

          ToastManager.getInstance(getContext()).show("输入手机号码");
        }else if(!StringUtil.checkIsMobile(mPhonenumber)) {

            ToastManager.getInstance(getContext()).show("输入正确的手机号码");

        }else{
            EventBus.getDefault().post(mPhonenumber);
            finish();
        }
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View view) {
        mEditText = (EditText) findViewById(R.id.phone_change_et);
        // The right title button is shown labelled 确定, and rightClick carries out the check above.
        showRightBtn();
        setRightBtnTxt("确定");
    }

    @Override
    public void setListener() {

    }

    @Override
    public void setData() {

    }

    @Override
    public void initParams() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard through the decor view as the screen is destroyed, so it does
        // not stay open over the previous screen.
        AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
    }
}
