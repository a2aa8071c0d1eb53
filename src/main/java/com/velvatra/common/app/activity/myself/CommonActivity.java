/*
 * Settings menu with two entries, text size and automatic update, each opening its own screen.
 * onCenterViewCreated finds both CommonMenuItem views and hides the right title button.
 * setListener registers this activity as their click listener, and onOtherClick routes each click
 * by comparing the clicked view's id with each item's id.
 */
package com.velvatra.common.app.activity.myself;

import android.view.View;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.widget.CommonMenuItem;
import com.zenvotra.veducloud.R;

public class CommonActivity extends BaseTitleActivity {

    private CommonMenuItem cmtTextSize;
    private CommonMenuItem cmtAutoUpdata;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_commom_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void setListener() {
        // Depends on onCenterViewCreated having assigned both items; before that they are null.
        cmtTextSize.setOnClickListener(this);
        cmtAutoUpdata.setOnClickListener(this);
    }

    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        // A click on any view other than these two items does nothing.
        if (id == cmtTextSize.getId()) {
          skipToActivity(TextSizeActivity.class);
        } else if (id == cmtAutoUpdata.getId()) {
            skipToActivity(SetAutoUpDateActivity.class);
        }
    }

    @Override
    public void onCenterViewCreated(View view) {
        cmtTextSize = (CommonMenuItem) findViewById(R.id.cmtTextSize);
        cmtAutoUpdata = (CommonMenuItem) findViewById(R.id.cmtAutoUpdate);
        hideRight();
    }

    @Override
    public void setData() {

    }

    @Override
    public void initParams() {

    }
}
