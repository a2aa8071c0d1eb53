/*
 * Builds a horizontal bottom tab bar from a label array and an icon array chosen by client type.
 * Each inflated tab shows its label with the icon below it. The tab's checkable text view and
 * badge view are kept in parallel lists by position. A click notifies the registered listener and
 * then recolours all tabs so only the chosen one is checked; no images are loaded and no events
 * are logged.
 */
package com.velvatra.common.widget.bottom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.common.enums.ClientType;
import com.velvatra.common.utils.AppUtil;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

public class NeweSchoolBottomTabWidget extends LinearLayout {
    // 日志
    private static final String TAG = NeweSchoolBottomTabWidget.class.getName();
    // 标签
    private CharSequence[] mLabels;
    // 图片ID
    private int[] mDrawableIds;
    /**
     * Filled together in init, so position i in each list refers to the same tab.
     */
    private List<View> mViewList = new ArrayList<>();
    private List<CheckedTextView> mCheckedList = new ArrayList<>();
    // 标记红点图片
    private List<TextView> mIndicateImgs = new ArrayList<>();
    // 概况栏选中监听
    private OnTabSelectedListener mTabListener;

    public NeweSchoolBottomTabWidget(Context context) {
        super(context);
        init(context);
    }

    public NeweSchoolBottomTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 不带主题的构造方法
     */
    public NeweSchoolBottomTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        // 设置概览条是水平方向的
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(Color.WHITE);

        // 设置概况条的标签
        mLabels = getResources().getStringArray(R.array.bottom_tab_labels);
        // Icons are read by label position, so this array needs at least as many entries as the
        // labels.
        int drawableArrayId = AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?
                R.array.bottom_tab_resids_student:R.array.bottom_tab_resids;
        // 获取概况条的图片资源
        TypedArray typedArray = getResources().obtainTypedArray(drawableArrayId);
        int len = typedArray.length();
        mDrawableIds = new int[len];
        for (int i = 0; i < len; i++) {
            mDrawableIds[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        final int size = mLabels.length;

        // For example 1080 px / 4 labels = 270 px each, before weight 1 shares any leftover width.
        // An empty label array makes this division throw ArithmeticException.
        int view_width = getResources().getDisplayMetrics().widthPixels / size;

        // 设置布局参数
        LayoutParams params = new LayoutParams(view_width, LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        params.gravity = Gravity.CENTER;

        for (int i = 0; i < size; i++) {
            final int index = i;
            // 加载布局
            View view = inflater.inflate(R.layout.layout_bottom_tab_item1, null);

            CheckedTextView itemName = view.findViewById(R.id.item_name);
            // For every client type the icon sits below the text and the label stays visible.
            itemName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, mDrawableIds[i]);
            itemName.setText(mLabels[i]);
            // The position tag is what setTabsDisplay matches the selected index against.
            itemName.setTag(i);

            addView(view, params);
            mViewList.add(view);
            mCheckedList.add(itemName);
            TextView indicateImg = view.findViewById(R.id.indicate_img);
            mIndicateImgs.add(indicateImg);

            // 设置点击监听
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mTabListener != null)
                        mTabListener.onTabSelected(index);
                    setTabsDisplay(index);
                }
            });
        }
        // Tab 0 is checked when the widget is built.
        setTabsDisplay(0);
    }

    /**
     * 设置红点是否显示
     */
    public void setIndicateDisplay(int index, boolean display) {
        int size = mIndicateImgs.size();
        // Indexes at or beyond the tab count return silently; negative ones reach List.get and
        // throw.
        if(size <= index)
            return;
        TextView indicateImg = mIndicateImgs.get(index);
        indicateImg.setVisibility(display? VISIBLE : GONE);
    }

    public void setIndicateDisplay(int index, boolean display, int num) {
        int size = mIndicateImgs.size();
        if(size <= index)
            return;
        TextView indicateImg = mIndicateImgs.get(index);
        indicateImg.setVisibility(display? VISIBLE : GONE);
        // The number becomes decimal text, for example 3 becomes "3", independent of visibility.
        indicateImg.setText(""+num);

    }

    /**
     * 设置布局的颜色
     */
    public void setTabsDisplay(int index) {
        int size = mCheckedList.size();
        for (int i = 0; i < size; i++) {
            CheckedTextView checkedTextView = mCheckedList.get(i);
            // A selected tab turns the green resource colour for students and a fixed blue
            // otherwise.
            if((Integer)checkedTextView.getTag() == index) {
                checkedTextView.setChecked(true);
                checkedTextView.setTextColor(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?
                        getResources().getColor(R.color.text_green):
                        Color.parseColor("#5dbdef"));
            } else {
                checkedTextView.setChecked(false);
                checkedTextView.setTextColor(getResources().getColor(R.color.text_front_gray));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 宽度测量模式
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // 宽度测量尺寸
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // 高度测量模式
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // 高度测量尺寸
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // 只有精确模式才采用父视图给出的尺寸
        if(widthMode != MeasureSpec.EXACTLY)
            widthSize = 0;

        // Unlike the width, a non-exact height counts as 0, so the laid-out height or the
        // background decides.
        if(heightMode != MeasureSpec.EXACTLY)
            heightSize = 0;

        // 已测量宽度 和 父视图给出的宽度 比较取最大
        int width = Math.max(getMeasuredWidth(), widthSize);
        // 已测量高度、背景固有高度 和 父视图给出的高度 比较取最大
        int height = Math.max(getMeasuredHeight(), Math.max(getBackground().getIntrinsicHeight(), heightSize));

        setMeasuredDimension(width, height);
    }

    public interface OnTabSelectedListener {
        // tab选中回调
        void onTabSelected(int index);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mTabListener = listener;
    }

}
