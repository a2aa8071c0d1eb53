package com.velvatra.common.app.activity.myself;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.umeng.update.UmengUpdateAgent;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.utils.SharedUtil;
import com.zenvotra.veducloud.R;

/**
 * Auto-update setting, opened from CommonActivity: whether the update check runs only on Wi-Fi.
 * The choice is stored under PRE_UPDATE_ONLY_WIFI and handed to the update agent at once.
 */
public class SetAutoUpDateActivity extends BaseTitleActivity {

    private CheckBox switchOnlyWifi;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_set_auto_update_layout;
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
        setMiddleTxt("自动更新");
        hideRight();
        switchOnlyWifi = (CheckBox) findViewById(R.id.switch_update_only_wifi);
    }

    @Override
    public void initParams() {
        // The main screens start the update check with "only on Wi-Fi" off, so that is the default.
        switchOnlyWifi.setChecked(SharedUtil.getBoolean(getContext(), "PRE_UPDATE_ONLY_WIFI", false));
    }

    @Override
    public void setListener() {
        switchOnlyWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedUtil.putBoolean(getContext(), "PRE_UPDATE_ONLY_WIFI", isChecked);
                UmengUpdateAgent.setUpdateOnlyWifi(isChecked);
            }
        });
    }

    @Override
    public void setData() {

    }
}
