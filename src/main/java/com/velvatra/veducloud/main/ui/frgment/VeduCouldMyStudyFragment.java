/*
 * Shows the study center menu: three entries that open the collection, download and play-record
 * screens, plus an on/off switch backed by the shared boolean PRE_ALLOW_NOT_WIFI_TODO. initWidget
 * draws the stored value, and each click flips both the switch and the stored value. The fragment
 * is the click listener for all four views and routes each click by view id.
 */
package com.velvatra.veducloud.main.ui.frgment;

import android.os.Bundle;
import android.view.View;

import com.velvatra.common.base.fragment.BaseDataFragment;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.widget.CommonMenuItem;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ZoneSwitchButton;
import com.velvatra.veducloud.main.ui.activity.VeduMyCollectActivity;
import com.velvatra.veducloud.main.ui.activity.VeduMyDownloadActivity;
import com.velvatra.veducloud.main.ui.activity.VeduPlayRecordActivity;
import com.zenvotra.veducloud.R;

public class VeduCouldMyStudyFragment extends BaseDataFragment{
    private CommonMenuItem mVeduMyCollect;
    private CommonMenuItem mVeduMyDownload;
    private CommonMenuItem mVeduPlayRecord;
    private ZoneSwitchButton mVeduAllowNoWifi;

    @Override
    protected int initLayoutId() {
        return R.layout.activity_study_center_layout;
    }

    @Override
    protected void initWidget(View root, Bundle savedInstanceState) {
        mVeduMyCollect = (CommonMenuItem)root.findViewById(R.id.vedu_my_collect);
        mVeduMyDownload = (CommonMenuItem)root.findViewById(R.id.vedu_my_download);
        mVeduPlayRecord = (CommonMenuItem)root.findViewById(R.id.vedu_play_record);

        mVeduAllowNoWifi = (ZoneSwitchButton)root.findViewById(R.id.vedu_allow_no_wifi);
        // Teacher clients get ease_open_icon for the open state; every other client type gets
        // switchon_stu.
        if(AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)){
            // 教师端展开图片不一样
            mVeduAllowNoWifi.setOpenImage(R.drawable.ease_open_icon);
        }else{
            mVeduAllowNoWifi.setOpenImage(R.drawable.switchon_stu);
        }
        // 设置展示状态
        if(SharedUtil.getBoolean(getContext(), "PRE_ALLOW_NOT_WIFI_TODO", false)){
            mVeduAllowNoWifi.openSwitch();
        }else{
            mVeduAllowNoWifi.closeSwitch();
        }
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_ELN_STUDY.name(),
                UMengDataDistribution.ES_ELN_STUDY.value());
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void setListener() {
        mVeduMyCollect.setOnClickListener(this);
        mVeduMyDownload.setOnClickListener(this);
        mVeduPlayRecord.setOnClickListener(this);
        mVeduAllowNoWifi.setOnClickListener(this);
    }

    /**
     * Nothing is fetched; the screen's content comes entirely from the layout and preferences.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View view) {
        // Compares against the ids of the four member views; a click from any other view does
        // nothing.
        int viewId = view.getId();
        if(viewId == mVeduMyCollect.getId()){
            skipToActivity(VeduMyCollectActivity.class);
        }else if(viewId == mVeduMyDownload.getId()){
            skipToActivity(VeduMyDownloadActivity.class);
        }else if(viewId == mVeduPlayRecord.getId()){
            skipToActivity(VeduPlayRecordActivity.class);
        }else if(viewId == mVeduAllowNoWifi.getId()){
            // The current state is read from the switch, not from preferences. The new state is
            // written right away, so it persists across visits.
            if(mVeduAllowNoWifi.isSwitchOpen()){
                // 关闭
                mVeduAllowNoWifi.closeSwitch();
                // 更改
                SharedUtil.putBoolean(getContext(), "PRE_ALLOW_NOT_WIFI_TODO", false);
            }else{
                // 打开
                mVeduAllowNoWifi.openSwitch();
                // 更改
                SharedUtil.putBoolean(getContext(), "PRE_ALLOW_NOT_WIFI_TODO", true);
            }
        }
    }
}
