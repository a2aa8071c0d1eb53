/*
 * Shows the "我的" page of the internship module, where each of three icons opens a list screen:
 * DgMyListActivity, the internship plan list or the training list. A visit analytics event is
 * recorded when the widgets are set up. setListener registers the fragment as the click handler
 * for all three icons, and onClick dispatches by view id. Nothing is loaded.
 */
package com.zenvotra.estudent.ui.home.dgsx;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velvatra.common.base.fragment.BaseDataFragment;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.utils.EventUtil;
import com.zenvotra.estudent.R;

/**
 * 顶岗实习：我的
 */
public class DgMyFragment extends BaseDataFragment {
    private ImageView myIcon1;
    private ImageView myIcon2;
    private ImageView myIcon3;


    @Override
    protected int initLayoutId() {
        return R.layout.fragment_dg_my;
    }

    @Override
    protected void initWidget(View view, Bundle savedInstanceState) {

        myIcon1 = (ImageView) view.findViewById(R.id.dg_my_icon1);
        myIcon2 = (ImageView) view.findViewById(R.id.dg_my_icon2);
        myIcon3 = (ImageView) view.findViewById(R.id.dg_my_icon3);
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MODULE_DGSX_WD_FW.name(), UMengDataDistribution.ES_MODULE_DGSX_WD_FW.value());

    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        // The three checks are independent ifs that compare ids, so at most the matching icon's
        // screen opens.
        if (v.getId() == myIcon1.getId()) {
            skipToActivity(DgMyListActivity.class);
        }
        if (v.getId() == myIcon2.getId()) {
            //我的实习计划
            skipToActivity(DgPlanListActivity.class);
        }
        if (v.getId() == myIcon3.getId()) {
            //我的培训
            skipToActivity(DgPeiXunListActivity.class);
        }
    }

    @Override
    protected void setListener() {
        myIcon1.setOnClickListener(this);
        myIcon2.setOnClickListener(this);
        myIcon3.setOnClickListener(this);
    }
}
