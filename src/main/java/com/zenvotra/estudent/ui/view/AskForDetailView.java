/*
 * Fills a leave-request card from separate calls, one per field. init inflates the card's layout
 * into this vertical LinearLayout and looks up every child view once. Each setter then writes to
 * one of those views, and each returns this so a caller can chain them. The photo is loaded
 * through Picasso at a size given in dp. The state stamp is shown only after a resource is set,
 * and can be hidden again.
 */
package com.zenvotra.estudent.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.common.utils.PicassoUtil;
import com.zenvotra.estudent.R;

/**
 * Card with the details of one leave request: the applicant (photo, name, class, student number),
 * the leave fields and a stamp for the request's state. Every setter returns this, so calls can be
 * chained.
 */
public class AskForDetailView extends LinearLayout {

    /**
     * Every view is found once in init. If the layout lacks one of these ids, that field is null
     * and the matching setter throws.
     */
    private ImageView mUserIcon;
    private TextView mUserName;
    private TextView mClassName;
    private TextView mSchoolNum;
    private ImageView mAskForState;
    private TextView mAskForWhy;
    private TextView mAskForTps;
    private TextView mStartTime;
    private TextView mEndTime;
    private TextView mDurationTime;
    private TextView mAskForReason;
    private TextView mAskForGo;

    public AskForDetailView(Context context) {
        super(context);
        init();
    }

    public AskForDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AskForDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The orientation is set before inflating, so the inflated children stack vertically.
        setOrientation(VERTICAL);
        // With attachToRoot true, the layout's views become children of this card, so the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_askfor_detail_view, this, true);
        mUserIcon = (ImageView) findViewById(R.id.askfor_detail_icon);
        mUserName = (TextView) findViewById(R.id.askfor_detail_name);
        mClassName = (TextView) findViewById(R.id.askfor_detail_class);
        mSchoolNum = (TextView) findViewById(R.id.askfor_detail_num);
        mAskForState = (ImageView) findViewById(R.id.askfor_detail_state);
        mAskForWhy = (TextView) findViewById(R.id.askfor_detail_why);
        mAskForTps = (TextView) findViewById(R.id.askfor_detail_tps);
        mStartTime = (TextView) findViewById(R.id.askfor_detail_start);
        mEndTime = (TextView) findViewById(R.id.askfor_detail_end);
        mDurationTime = (TextView) findViewById(R.id.askfor_detail_duration);
        mAskForReason = (TextView) findViewById(R.id.askfor_detail_reason);
        mAskForGo = (TextView) findViewById(R.id.askfor_detail_go);
    }

    /**
     * @param sizeDp size the photo is loaded at, in dp
     */
    public AskForDetailView setAskForUserIcon(String url, int sizeDp) {
        // Converts dp to pixels and drops the fraction. At density 3.0, 40 dp gives 120 px; at
        // 1.5, 15 dp gives 22.5, which becomes 22 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp,
                getResources().getDisplayMetrics());
        PicassoUtil.getPicasso(getContext()).loadIconUrl(url, size, mUserIcon);
        return this;
    }

    public AskForDetailView setAskForUserName(String name) {
        // Like the text setters below, this passes the value straight to setText, and a null value
        // shows as empty text.
        mUserName.setText(name);
        return this;
    }

    public AskForDetailView setClassName(String className) {
        mClassName.setText(className);
        return this;
    }

    public AskForDetailView setSchoolNum(String num) {
        mSchoolNum.setText(num);
        return this;
    }

    public AskForDetailView setAskForWhy(String why) {
        mAskForWhy.setText(why);
        return this;
    }

    public AskForDetailView setAskForTps(String tps) {
        mAskForTps.setText(tps);
        return this;
    }

    public AskForDetailView setStartTime(String startTime) {
        mStartTime.setText(startTime);
        return this;
    }

    public AskForDetailView setEndTime(String endTime) {
        mEndTime.setText(endTime);
        return this;
    }

    public AskForDetailView setDurationTime(String duration) {
        mDurationTime.setText(duration);
        return this;
    }

    public AskForDetailView setAskForReason(String reason) {
        mAskForReason.setText(reason);
        return this;
    }

    public AskForDetailView setAskForGo(String go) {
        mAskForGo.setText(go);
        return this;
    }

    /**
     * Shows the stamp drawable of the request's state.
     */
    public AskForDetailView setAskForState(int stateResId) {
        // Setting a stamp also makes it visible, so a stamp hidden earlier with setAskForStateGone
        // appears again.
        mAskForState.setImageResource(stateResId);
        mAskForState.setVisibility(View.VISIBLE);
        return this;
    }

    public AskForDetailView setAskForStateGone() {
        // GONE rather than INVISIBLE, so the stamp takes no space while hidden.
        mAskForState.setVisibility(View.GONE);
        return this;
    }
}
