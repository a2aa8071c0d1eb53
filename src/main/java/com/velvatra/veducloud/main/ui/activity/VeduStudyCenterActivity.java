/*
 * A study-centre screen with three menu items that open the collection, download and play-record
 * screens, plus a checkbox for a stored boolean setting. The checkbox is restored from the
 * "PRE_ALLOW_NOT_WIFI_TODO" preference (default false), and each change writes it back and logs an
 * analytics event; another event is logged when the screen's content is built.
 */
package com.velvatra.veducloud.main.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.widget.CommonMenuItem;
import com.zenvotra.veducloud.R;

/**
 * Function：学习中心
 */

public class VeduStudyCenterActivity extends BaseTitleActivity implements
        CompoundButton.OnCheckedChangeListener {

    private CommonMenuItem mVeduMyCollect;
    private CommonMenuItem mVeduMyDownload;
    private CommonMenuItem mVeduPlayRecord;
    /**
     * Mirrors the "PRE_ALLOW_NOT_WIFI_TODO" preference; no other code here reads or writes that
     * value.
     */
    private CheckBox mVeduAllowNoWifi;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_study_center_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void initParams() {

    }

    @Override
    public void onOtherClick(View v) {
        // Picks the target screen by comparing the clicked view's id with each menu item's id, so
        // the items must have been found in onCenterViewCreated before any click arrives.
        if (v.getId() == mVeduMyCollect.getId()) {
            skipToActivity(VeduMyCollectActivity.class);
        } else if (v.getId() == mVeduMyDownload.getId()) {
            skipToActivity(VeduMyDownloadActivity.class);
        } else if (v.getId() == mVeduPlayRecord.getId()) {
            skipToActivity(VeduPlayRecordActivity.class);
        }
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        mVeduMyCollect = (CommonMenuItem) findViewById(R.id.vedu_my_collect);
        mVeduMyDownload = (CommonMenuItem) findViewById(R.id.vedu_my_download);
        mVeduPlayRecord = (CommonMenuItem) findViewById(R.id.vedu_play_record);
        mVeduAllowNoWifi = (CheckBox) findViewById(R.id.vedu_allow_no_wifi);
        // Restoring the state here fires no change event as long as the listener is attached later
        // in setListener.
        mVeduAllowNoWifi.setChecked(SharedUtil.getBoolean(getContext(), "PRE_ALLOW_NOT_WIFI_TODO", false));
        // Logs the study-centre event each time the content view is created.
        EventUtil.setMobclickAgentEvent(this, UMengDataDistribution.ES_ELN_STUDY.name(), UMengDataDistribution.ES_ELN_STUDY.value());
    }

    @Override
    public void setListener() {
        mVeduMyCollect.setOnClickListener(this);
        mVeduMyDownload.setOnClickListener(this);
        mVeduPlayRecord.setOnClickListener(this);
        mVeduAllowNoWifi.setOnCheckedChangeListener(this);
    }

    @Override
    public void setData() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs only when the checked state actually changes, saving the new value at once and
        // logging one setting event per toggle.
        SharedUtil.putBoolean(getContext(), "PRE_ALLOW_NOT_WIFI_TODO", isChecked);
        EventUtil.setMobclickAgentEvent(this, UMengDataDistribution.ES_ELN_WIFI.name(), UMengDataDistribution.ES_ELN_WIFI.value());
    }

}
