/*
 * Shows the details of one Jilv score record that the list screen passes in. initParams reads the
 * serialized JilvApprovalInfo from the "KSY_DATA" extra, sets the title, hides the right button
 * and copies the record's fields into the JilvApprovalDetailView. It uses mJilvApprovalDetail, so
 * onCenterViewCreated must have run before initParams.
 */
package com.zenvotra.estudent.ui.home.jljc;

import android.view.View;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.http.model.jilvmodel.JilvApprovalInfo;
import com.zenvotra.estudent.R;

/**
 * title：劲旅成绩的详情展示的界面
 *
 */
public class JilvRecordDetaiActivity extends BaseTitleActivity {
    private JilvApprovalDetailView mJilvApprovalDetail;
    private JilvApprovalInfo detailInfo;

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_jilv_detail_record_layout;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        mJilvApprovalDetail=(JilvApprovalDetailView) findViewById(R.id.askfor_detail);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {
        // The key must match the one JilvResultListActivity.onItemClick uses when it starts this
        // screen.
        detailInfo = (JilvApprovalInfo) getIntent().getSerializableExtra("KSY_DATA");
        setMiddleTxt("详情");
        hideRight();
        initUi(detailInfo);
    }

    @Override
    public void setData() {

    }

    /**
     * Builds the chain of view setters from one record. Dashes in createTime become slashes. The
     * score falls back to fuScore when zhScore parses to exactly 0.0: "0" shows fuScore, while
     * "85.5" shows itself. zhScore must therefore be numeric text.
     */
    private void initUi(JilvApprovalInfo mInfo) {
           mJilvApprovalDetail
                   .setmUserIconCiv(mInfo.getUserPhoto(),56)
                   .setmUserNameTv(mInfo.getUserName())
                   .setBelongDept(mInfo.getClassName())
                   .setTeacherName(mInfo.getHeadTeacherName())
                   .setSchoolNum(mInfo.getStudNo())
                   .setDeviceName(mInfo.getDicLevel1Name())
                   .setDeviceCost(mInfo.getCreateTime().replaceAll("-","/"))
                   .setDeviceNo(mInfo.getDicLevel2Name())
                   .setScore(0.0 == (Double.parseDouble(mInfo.getZhScore())) ? mInfo.getFuScore() : mInfo.getZhScore())
                   .setMark(mInfo.getRemark());

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
