/*
 * Shows the details of one approval request in a LinearLayout built from a fixed layout: the
 * applicant's icon, name, department and numbers, the item's name, number, cost and score, a state
 * image and a remark. Every constructor inflates the layout and binds the child views once, and
 * each setter fills one of them and returns this so calls can be chained.
 */
package com.zenvotra.estudent.ui.home.jljc;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.widget.CircleImageView;
import com.zenvotra.estudent.R;

public class JilvApprovalDetailView extends LinearLayout {
    private CircleImageView mUserIconCiv;
    private TextView DeviceNameTv, DeviceNoTv, DeviceCostTv, DeviceScoreTv, mark_tv, belongDeptTv;
    private TextView teacherName, mUserNameTv, schoolNum;
    private ImageView mStateIv;

    public JilvApprovalDetailView(Context context) {
        super(context);
        init();
    }

    public JilvApprovalDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JilvApprovalDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflating with attachToRoot true adds the children to this view, so onViewCreated must
        // run after it or every findViewById returns null.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_jilv_approval_detail_view, this, true);
        setClickable(false);
        // Turns off clicks on this view and stops its children from taking focus, leaving touch
        // and focus handling to the views that contain it.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        onViewCreated();
    }

    private void onViewCreated() {
        //申请人信息
        mUserIconCiv = (CircleImageView) findViewById(R.id.civ_repair_usericon);
        mUserNameTv = (TextView) findViewById(R.id.tv_repair_username);
        belongDeptTv = (TextView) findViewById(R.id.tv_belongdept);
        // teacherName is bound to tv_num and schoolNum to tv_trname, so setTeacherName and
        // setSchoolNum write into those ids respectively.
        teacherName = (TextView) findViewById(R.id.tv_num);
        schoolNum = (TextView) findViewById(R.id.tv_trname);

        DeviceNameTv = (TextView) findViewById(R.id.tv_device_name);
        DeviceNoTv = (TextView) findViewById(R.id.tv_device_no);
        DeviceCostTv = (TextView) findViewById(R.id.tv_device_cost);
        DeviceScoreTv = (TextView) findViewById(R.id.tv_score_no);
        mStateIv = (ImageView) findViewById(R.id.iv_state);
        mark_tv = (TextView) findViewById(R.id.mark_tv);
    }

    public JilvApprovalDetailView setmUserIconCiv(String url) {
        // Image loading goes through the application context rather than the view's own context.
        PicassoUtil.getPicasso(getContext().getApplicationContext()).loadIconUrl(url, mUserIconCiv);
        return this;
    }

    public JilvApprovalDetailView setmUserIconCiv(String url, int size) {
        // The size is passed on to loadIconUrl along with the url; what it controls is decided
        // inside PicassoUtil.
        PicassoUtil.getPicasso(getContext().getApplicationContext()).loadIconUrl(url, size, mUserIconCiv);
        return this;
    }

    public JilvApprovalDetailView setmUserNameTv(String userName) {
        mUserNameTv.setText(userName);
        return this;
    }

    public JilvApprovalDetailView setBelongDept(String className) {
        belongDeptTv.setText(className);
        return this;
    }

    public JilvApprovalDetailView setTeacherName(String name) {
        teacherName.setText(name);
        return this;
    }

    public JilvApprovalDetailView setDeviceName(String typeName) {
        DeviceNameTv.setText(typeName);
        return this;
    }

    public JilvApprovalDetailView setDeviceNo(String itemName) {
        DeviceNoTv.setText(itemName);
        return this;
    }

    public JilvApprovalDetailView setDeviceCost(String submitTime) {
        DeviceCostTv.setText(submitTime);
        return this;
    }

    public JilvApprovalDetailView setSchoolNum(String studentNo) {
        schoolNum.setText(studentNo);
        return this;
    }

    public JilvApprovalDetailView setState(int stateResId) {
        // Only the image resource changes; a view hidden by setStateGone stays hidden until its
        // visibility is set again elsewhere.
        mStateIv.setImageResource(stateResId);
        return this;
    }

    public JilvApprovalDetailView setStateGone() {
        mStateIv.setVisibility(GONE);
        return this;
    }

    public JilvApprovalDetailView setScore(String score) {
        DeviceScoreTv.setText(score);
        return this;
    }

    public JilvApprovalDetailView setMark(String mark) {
        mark_tv.setText(mark);
        return this;
    }

    /**
     * Builds colored text: the prefix, three non-breaking spaces, then txt inside a font tag;
     * color is given without the hash, so ff0000 becomes color='#ff0000'. Arguments are not
     * escaped, so any markup in them is parsed as HTML.
     */
    private Spanned parseToHtml(String prefix, String color, String txt) {
        return Html.fromHtml(String.format("%s&nbsp;&nbsp;&nbsp;<font color='#%s'>%s</font>", prefix, color, txt));
    }
}
