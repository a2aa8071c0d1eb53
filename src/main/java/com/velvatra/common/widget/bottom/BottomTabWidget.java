/*
 * Horizontal bottom tab bar built from string and drawable resource arrays, with one inflated item
 * per label; the third item is kept invisible and untappable. A tap checks and colors the tapped
 * item through setTabsDisplay, logs an analytics event for it, and reports a position that skips
 * the hidden slot to the registered OnTabSelectedListener. Three lists are filled in the same
 * order with item roots, checkable labels and badge views, so index i addresses the same item in
 * each. setIndicateDisplay shows or hides badges by that index. onMeasure keeps the bar at least
 * as tall as its background.
 */
package com.velvatra.common.widget.bottom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.EventUtil;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

public class BottomTabWidget extends LinearLayout {
    private final static String TAG = BottomTabWidget.class.getName();
    /**
     * Tab titles; their count decides how many items are created.
     */
    private CharSequence[] mLabels;
    /**
     * One icon per tab, read from the array that matches the client type; the array needs at least
     * as many entries as mLabels.
     */
    private int[] mDrawableIds;
    private List<View> mViewList = new ArrayList<View>();
    private List<CheckedTextView> mCheckedList = new ArrayList<CheckedTextView>();
    /**
     * Badge views by raw item index, including the hidden third item.
     */
    private List<TextView> mIndicateImgs = new ArrayList<TextView>(); // 消息指示ImageView

    public BottomTabWidget(Context context) {
        super(context);
        init(context);
    }

    public BottomTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BottomTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        // 横向布局
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(Color.WHITE);

        mLabels = getResources().getStringArray(R.array.bottom_tab_labels);

        // Student clients use a separate icon array; every other client type uses the default one.
        int drawableArrayId = R.array.bottom_tab_resids;
        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            drawableArrayId = R.array.bottom_tab_resids_student;
        }
        TypedArray drawable_ids = getResources().obtainTypedArray(drawableArrayId);
        int len = drawable_ids.length();
        mDrawableIds = new int[len];
        for (int i = 0; i < len; i++) {
            mDrawableIds[i] = drawable_ids.getResourceId(i, 0);
        }
        // Recycled only after all ids have been copied into mDrawableIds.
        drawable_ids.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        int view_size = mLabels.length;
        // Screen width divided by the item count, for example 1080 px over 5 labels gives 216
        // each; weight 1 then spreads any leftover space evenly. This requires at least one label.
        int view_width = getResources().getDisplayMetrics().widthPixels / view_size;
        LayoutParams params = new LayoutParams(view_width, ViewGroup.LayoutParams.MATCH_PARENT); // 宽度挨个去平均分
        params.weight = 1;
        params.gravity = Gravity.CENTER;

        for (int i = 0; i < view_size; ++i) {
            final int index = i;

            View mChild = inflater.inflate(R.layout.layout_bottom_tab_item1, null);
            final CheckedTextView mTextView = (CheckedTextView) mChild.findViewById(R.id.item_name);
            mTextView.setCompoundDrawablesWithIntrinsicBounds(0, mDrawableIds[i], 0, 0);
            mTextView.setText(mLabels[i]);
            // The tag holds the raw index, which setTabsDisplay compares to find the item to
            // check.
            mTextView.setTag(i);

            addView(mChild, params);

            // 添加到List
            mViewList.add(mChild);
            mCheckedList.add(mTextView);

            // 消息指示
            TextView msg_indicate = (TextView) mChild.findViewById(R.id.indicate_img);
            mIndicateImgs.add(msg_indicate);

            // INVISIBLE rather than GONE, so the hidden slot still takes its share of the bar
            // while its click, focus and enabled states are off.
            if (i == 2) {// 第三个item置不可见
                mChild.setVisibility(View.INVISIBLE);
                mChild.setClickable(false);
                mChild.setFocusable(false);
                mChild.setEnabled(false);
                mChild.setFocusableInTouchMode(false);
            }

            // 点击事件监听
            mChild.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mTabListener != null) {
                        // Listener positions skip the hidden slot: raw index 3 is reported as 2
                        // and 4 as 3, while 0 and 1 pass through unchanged.
                        mTabListener.onTabSelected((index > 2) ? (index - 1) : index);
                    }

                    // The highlight uses the raw index, unlike the listener callback.
                    setTabsDisplay(index);
                }
            });

        }

        // 设置第一个为默认选中
        setTabsDisplay(0);
    }

    /**
     * 给item-position加上红点消息指示
     *
     * @param position 指示第几个item的消息指示
     * @param visible  指示红点是否显示
     */
    public void setIndicateDisplay(int position, boolean visible) {
        int size = mIndicateImgs.size();
        // Positions at or past the number of items are ignored.
        if (size <= position) {
            return;
        }
        TextView indicate_img = mIndicateImgs.get(position);
        indicate_img.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 给item-position加上红点消息指示
     *
     * @param position 指示第几个item的消息指示
     * @param visible  指示红点是否显示
     * @param count    显示的消息数
     */
    public void setIndicateDisplay(int position, boolean visible, int count) {
        int size = mIndicateImgs.size();
        if (size <= position) {
            return;
        }
        TextView indicate_img = mIndicateImgs.get(position);
        indicate_img.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The count text is set even when the badge is being hidden, so it is already in place
        // when the badge is shown again.
        indicate_img.setText(count + "");
    }

    /**
     * 设置切换效果
     *
     * @param index
     */
    public void setTabsDisplay(int index) {
        int size = mCheckedList.size();
        for (int i = 0; i < size; ++i) {
            CheckedTextView checkedTextView = mCheckedList.get(i);
            int tag = (Integer) checkedTextView.getTag();
            // Only the item whose tag equals index is checked; all others are unchecked and turned
            // gray. An index with no matching item leaves every item unchecked.
            if (tag == index) {
                checkedTextView.setChecked(true);
                // The checked color depends on client type: the green resource for students, a
                // fixed light blue otherwise.
                if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
                    checkedTextView.setTextColor(getResources().getColor(R.color.text_green));
                } else {
                    checkedTextView.setTextColor(Color.parseColor("#5dbdef"));
                }

                // One analytics event per raw index, and indexes above 4 log nothing. Because init
                // ends with setTabsDisplay(0), building the widget already logs the first-tab
                // event.
                switch (index) {
                    case 0:
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_TAB_MAIN.name(), UMengDataDistribution.ES_TAB_MAIN.value());
                        break;
                    case 1:
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_TAB_FRIEND.name(), UMengDataDistribution.ES_TAB_FRIEND.value());
                        break;
                    case 2:
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_TAB_EDU.name(), UMengDataDistribution.ES_TAB_EDU.value());
                        break;
                    case 3:
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_TAB_CIRCLE.name(), UMengDataDistribution.ES_TAB_CIRCLE.value());
                        break;
                    case 4:
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_TAB_MINE.name(), UMengDataDistribution.ES_TAB_MINE.value());
                        break;
                }
            } else {
                checkedTextView.setChecked(false);
                checkedTextView.setTextColor(getResources().getColor(R.color.text_front_gray));

            }
        }
    }

    /**
     * 加上测量的方法
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Return a size of 0 if no bounds are specified.
        widthSize = (widthMode == MeasureSpec.EXACTLY) ? widthSize : 0;
        heightSize = (heightMode == MeasureSpec.EXACTLY) ? heightSize : 0;

        widthSize = Math.max(getMeasuredWidth(), widthSize);
        // Height is the largest of the background's intrinsic height, the measured height and any
        // exact height.
        heightSize = Math.max(Math.max(getBackground().getIntrinsicHeight(), getMeasuredHeight()), heightSize);

        setMeasuredDimension(widthSize, heightSize);

    }

    /**
     * Null until setOnTabSelectedListener is called; until then, taps only change the highlight.
     */
    private OnTabSelectedListener mTabListener;

    public interface OnTabSelectedListener {
        /**
         * 标签选中
         *
         * @param index 标识选中的是第几个tab，position
         */
        void onTabSelected(int index);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mTabListener = listener;
    }
}
