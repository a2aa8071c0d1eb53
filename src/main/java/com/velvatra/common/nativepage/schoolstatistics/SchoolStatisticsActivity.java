/*
 * Shows a titled screen: its layout goes into the base title screen, the middle title is set and
 * the right button hidden once the view exists, and the left button closes it, while the other
 * hooks do nothing.
 */
package com.velvatra.common.nativepage.schoolstatistics;

import android.view.View;

import com.velvatra.common.base.BaseTitleActivity;
import com.zenvotra.veducloud.R;

public class SchoolStatisticsActivity extends BaseTitleActivity {


    @Override
    public void leftClick(View v) {
        SchoolStatisticsActivity.this.finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_schollstatistics_layout;
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View view) {
        setMiddleTxt("离校统计");
        hideRight();
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {

    }
}
