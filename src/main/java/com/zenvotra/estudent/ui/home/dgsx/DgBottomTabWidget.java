/*
 * Builds a horizontal bar of bottom tabs, one per entry in the dg_bottom_tab_labels string array.
 * Each tab is an inflated item whose CheckedTextView shows the matching drawable from
 * dg_bottom_tab_resids above its label. A click on an item first reports a page index to the
 * registered OnTabSelectedListener, then repaints the highlight through setTabsDisplay, which
 * finds the selected item by the integer tag set at build time. The indicator image on each tab is
 * shown or hidden separately through setIndicateDisplay. onMeasure lets the bar grow to its
 * background's intrinsic height.
 */
package com.zenvotra.estudent.ui.home.dgsx;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvatra.common.enums.ClientType;
import com.velvatra.common.utils.AppUtil;
import com.zenvotra.estudent.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Main Bottom Tab Widget.
 */
public class DgBottomTabWidget extends LinearLayout {

    private static final String TAG = DgBottomTabWidget.class.getName();
    private CharSequence[] mLabels;
    /**
     * Both arrays are read once in init. The drawable array must have at least as many entries as
     * the label array, because item i reads mDrawableIds[i].
     */
    private int[] mDrawableIds;

    /**
     * These three lists are filled in the same loop, so index i in each list refers to the same
     * tab item.
     */
    private List<View> mViewList = new ArrayList<>();
    private List<CheckedTextView> mCheckedList = new ArrayList<>();
    private List<ImageView> mIndicateImgs = new ArrayList<>();

    private OnTabSelectedListener mTabListener;

    public interface OnTabSelectedListener {
        void onTabSelected(int pos);
    }

    public DgBottomTabWidget(Context context) {
        super(context);
        init(context);
    }

    public DgBottomTabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DgBottomTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setBackgroundColor(Color.WHITE);

        mLabels = getResources().getStringArray(R.array.dg_bottom_tab_labels);
        TypedArray a = getResources().obtainTypedArray(R.array.dg_bottom_tab_resids);
        int N = a.length();
        mDrawableIds = new int[N];
        for (int i = 0; i < N; ++i) {
            // An entry that is not a resource gives 0, which leaves that item without a top
            // drawable.
            mDrawableIds[i] = a.getResourceId(i, 0);
        }
        // Returns the TypedArray to the resources so it can be reused; it must not be read after
        // this.
        a.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);

        int N2 = mLabels.length;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Each item gets an equal share of the screen width, for example 1080 px over 4 labels
        // gives 270 px each. Weight 1 then spreads any remaining space evenly.
        int width = screenWidth / N2;
        LayoutParams p = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        p.weight = 1;
        p.gravity = Gravity.CENTER;
        for (int i = 0; i < N2; i++) {
            View view = inflater.inflate(R.layout.layout_bottom_tab_item, null);
            CheckedTextView tv = (CheckedTextView) view.findViewById(R.id.item_name);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, mDrawableIds[i], 0, 0);
            tv.setText(mLabels[i]);
            // The tag holds the item's position, and setTabsDisplay matches against it.
            tv.setTag(i);
            addView(view, p);
            mViewList.add(view);
            mCheckedList.add(tv);

            // Copied into a final local so the click listener captures this item's own position.
            final int index = i;
            //处理消息通知,需要消息通知的使用
            ImageView indicateImg = (ImageView) view.findViewById(R.id.indicate_img);
            mIndicateImgs.add(indicateImg);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mTabListener != null) {
                        // Positions above 2 are shifted down by one before being reported. For
                        // example, item 3 reports page 2 and item 4 reports page 3, while items 0
                        // to 2 report their own position.
                        mTabListener.onTabSelected(index>2?index-1:index);
                    }
                    // The highlight uses the raw item position, not the shifted one, and it is
                    // applied even when no listener is registered.
                    setTabsDisplay(index);
                }
            });
        }

        // Selects the first item at construction without calling a listener, since none can be
        // registered yet.
        setTabsDisplay(0);
    }

    /**
     * 是否展示红点
     */
    public void setIndicateDisplay(int index, boolean show) {
        // An index at or past the number of items is ignored without any change.
        int size = mIndicateImgs.size();
        if (size <= index) {
            return;
        }
        ImageView imageView = mIndicateImgs.get(index);
        if (show) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
            imageView.setVisibility(View.GONE);
        }
    }

    public void setTabsDisplay(int index) {
        int N = mCheckedList.size();
        for (int i = 0; i < N; i++) {
            CheckedTextView tv = mCheckedList.get(i);
            // An item is checked only if its tag equals index. An index that matches no tag leaves
            // every item unchecked and logs nothing.
            if ((Integer) tv.getTag() == index) {
                Log.i(TAG, mLabels[index] + " is selected...");
                tv.setChecked(true);
                // The selected colour depends on the client type returned by AppUtil: one colour
                // for STUDENT and another for any other type.
                if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT))
                    tv.setTextColor(Color.parseColor("#62C095"));
                else
                    tv.setTextColor(Color.parseColor("#5dbdef"));
            } else {
                tv.setChecked(false);
                tv.setTextColor(Color.parseColor("#A3B5C7"));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // A spec that is not EXACTLY counts as 0. The width then falls back to the width measured
        // by super, and the height to the larger of the measured height and the background's
        // intrinsic height.
        if (widthMode != MeasureSpec.EXACTLY) {
            widthSize = 0;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = 0;
        }

        int width = Math.max(getMeasuredWidth(), widthSize);
        // A background must be set, because getBackground() is dereferenced.
        int height = Math.max(Math.max(getMeasuredHeight(), getBackground().getIntrinsicHeight()),
                heightSize);
        setMeasuredDimension(width, height);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        // Only one listener is kept, so a later call replaces it, and passing null stops click
        // reports.
        mTabListener = listener;
    }
}
