/*
 * Lays out child views in wrapping rows. onMeasure walks the visible children to count the lines
 * they need and find the widest line, and onLayout places them by the same rule, starting a new
 * line when the next child would pass the right padding. Both passes use the same gaps between
 * children and between lines, set once from the screen density. The adapter, once set, is given
 * this layout to fill and holds the item listeners.
 */
package com.velvatra.veducloud.main.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Layout that shows its children (search tags and the like) side by side and wraps them onto a new
 * line when a row is full. The children come from a DynamicLoadingAdapter (setAdapter); taps on
 * them go to the listener given to setOnItemClickListener. setAddChildType(true) says the children
 * were rebuilt, so the next layout pass places them anew.
 */
public class DynamicLoadingLayout extends LinearLayout {

    /**
     * Static, so one mark is shared by every instance of this layout, and the layout pass of any
     * instance clears it.
     */
    private static boolean sAddChildType = false;

    private DynamicLoadingAdapter mAdapter;
    private int mHorizontalSpacing;
    private int mVerticalSpacing;

    public DynamicLoadingLayout(Context context) {
        super(context);
        init();
    }

    public DynamicLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // 10 dp in pixels; at density 2 each gap is 20 px.
        mHorizontalSpacing = (int) (10 * density);
        mVerticalSpacing = (int) (10 * density);
    }

    /**
     * Marks that children are being rebuilt; the mark is cleared by the next layout pass, which
     * places all children again.
     */
    public static void setAddChildType(boolean addChildType) {
        sAddChildType = addChildType;
    }

    public void setAdapter(DynamicLoadingAdapter adapter) {
        this.mAdapter = adapter;
        // The adapter is given this layout to fill; with null the layout is emptied and keeps no
        // adapter.
        if (adapter != null) {
            adapter.notifyDynamicLoadingLayout(this);
        } else {
            removeAllViews();
        }
    }

    public DynamicLoadingAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Needs setAdapter first; the adapter keeps the listener and gives it to rebuilt children too.
     */
    public void setOnItemClickListener(DynamicOnItemClickListener listener) {
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(listener);
        }
    }

    public void setOnItemLongClickListener(DynamicOnItemLongClickListener listener) {
        if (mAdapter != null) {
            mAdapter.setOnItemLongClickListener(listener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit lines never wrap and every child sits on one line; otherwise a line
        // may use the width inside the padding.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no space and add no gap.
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (lineWidth > 0 && lineWidth + mHorizontalSpacing + childWidth > maxLineWidth) {
                widest = Math.max(widest, lineWidth);
                totalHeight += lineHeight + mVerticalSpacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                // The gap goes only between children, never before the first one on a line.
                lineWidth += (lineWidth > 0 ? mHorizontalSpacing : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // The loop never closes the last line, so it is added here; with no visible children the
        // height is just the padding.
        widest = Math.max(widest, lineWidth);
        totalHeight += lineHeight;

        // EXACTLY takes the given width, AT_MOST the content width capped by the limit,
        // UNSPECIFIED the content width.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(widest + getPaddingLeft() + getPaddingRight(),
                widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        sAddChildType = false;
        // Right edge inside the padding, in this view's own coordinates.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // x already includes the gap after the previous child, so this matches the wrap test
            // in onMeasure and places children on the lines that were measured.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mVerticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + mHorizontalSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
