/*
 * Privacy setting screen with one checkbox bound to the PRE_ADD_FRIEND_IS_VERIFY boolean
 * preference. onCenterViewCreated loads the box from the preference with true as the default, and
 * setListener saves each change the user makes.
 */
package com.velvatra.common.app.activity.myself;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;

public class SetPrivateActivity extends BaseTitleActivity {
        private CheckBox switchVerify;
    @Override
    public int centerLayoutId() {
        return R.layout.activity_setprivate_layout;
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

    }

    @Override
    public void onCenterViewCreated(View view) {
        hideRight();
        // The checkbox shows the stored preference; before any is saved, the layout's checked state.
        switchVerify = (CheckBox) findViewById(R.id.switch_verify);
        switchVerify.setChecked(SharedUtil.getBoolean(getContext(), "PRE_ADD_FRIEND_IS_VERIFY", true));
    }

    @Override
    public void setData() {

    }

    @Override
    public void initParams() {

    }

    @Override
    public void setListener() {
        switchVerify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box saves true with only a log line; unchecking saves false and
                // also toasts that friend adding no longer needs verification.
                if (isChecked) {
                    SharedUtil.putBoolean(getContext(), "PRE_ADD_FRIEND_IS_VERIFY", true);
                    Log.i("ADD_VERIFY", "需要验证");
                }else {
                    SharedUtil.putBoolean(getContext(), "PRE_ADD_FRIEND_IS_VERIFY", false);
                    Log.i("ADD_VERIFY", "不需要验证");
                    ToastManager.getInstance(SetPrivateActivity.this).show("已设置为加好友不需要验证");
                }
            }
        });

    }
}
