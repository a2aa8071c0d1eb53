/*
 * Builds a tab row from a CommonNavigatorAdapter, putting the indicator and the titles in one
 * FrameLayout so both use the title container's coordinates; outside adjust mode that layout sits
 * in a HorizontalScrollView. setAdapter and setAdjustMode rebuild everything through init,
 * onLayout measures each title and hands the bounds to the indicator, and the page callbacks then
 * drive title styling, indicator position and scrolling. The last page and scroll state are stored
 * so a rebuild or a new layout restores them.
 */
package com.velvatra.commonlib.applib.indicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一排标签加一个指示器。adjustMode 时标签平分宽度；否则可横向滚动，选中的标签
 * 停在宽度的 scrollPivotX 处。页面事件由 MagicIndicator 转来。
 */
public class CommonNavigator extends FrameLayout {

    private CommonNavigatorAdapter mAdapter;
    private boolean mAdjustMode;
    /**
     * Fraction of the navigator's width where the followed title centre is kept; 0.5 centres it.
     * Unused in adjust mode.
     */
    private float mScrollPivotX = 0.5f;

    private HorizontalScrollView mScrollView;
    private LinearLayout mTitleContainer;
    private FrameLayout mIndicatorContainer;
    private IPagerIndicator mIndicator;
    /**
     * Only adapter titles that are Views end up here, so a list index can differ from the adapter
     * index if any were skipped.
     */
    private final List<IPagerTitleView> mTitleViews = new ArrayList<IPagerTitleView>();
    /**
     * Filled in preparePositionData and passed by reference to the indicator; cleared and refilled
     * in place, never replaced.
     */
    private final List<Rect> mTitleBounds = new ArrayList<Rect>();
    private final List<Rect> mContentBounds = new ArrayList<Rect>();

    private int mCurrentIndex;
    /**
     * Kept so onLayout can place the indicator and the scroll view again once bounds change.
     */
    private int mScrollPosition;
    private float mScrollOffset;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        init();
    }

    public CommonNavigatorAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdjustMode(boolean adjustMode) {
        // Before an adapter is set the mode is only recorded; the first setAdapter builds with it.
        if (mAdjustMode != adjustMode) {
            mAdjustMode = adjustMode;
            if (mAdapter != null) {
                init();
            }
        }
    }

    public void setScrollPivotX(float scrollPivotX) {
        mScrollPivotX = scrollPivotX;
    }

    /**
     * 按适配器重建标签和指示器。
     */
    private void init() {
        // Everything is discarded first, so each call creates fresh views instead of adding to the
        // old ones.
        removeAllViews();
        mTitleViews.clear();
        mIndicator = null;
        if (mAdapter == null) {
            return;
        }
        Context context = getContext();
        FrameLayout content = new FrameLayout(context);
        mIndicatorContainer = new FrameLayout(context);
        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(mIndicatorContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(mTitleContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mAdjustMode) {
            mScrollView = null;
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mScrollView = new HorizontalScrollView(context);
            mScrollView.setHorizontalScrollBarEnabled(false);
            // fillViewport stretches the content to the scroll view's width when the titles are
            // narrower.
            mScrollView.setFillViewport(true);
            mScrollView.addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            addView(mScrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView titleView = mAdapter.getTitleView(context, i);
            // A title that is not a View cannot be added and is skipped.
            if (!(titleView instanceof View)) {
                continue;
            }
            LinearLayout.LayoutParams lp;
            if (mAdjustMode) {
                // Width 0 with weight 1 splits the width equally: four titles in a 400 px
                // navigator get 100 px each.
                lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            } else {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            mTitleContainer.addView((View) titleView, lp);
            mTitleViews.add(titleView);
        }
        // A null or non-View indicator leaves mIndicator null, and every indicator call is then
        // skipped.
        IPagerIndicator indicator = mAdapter.getIndicator(context);
        if (indicator instanceof View) {
            mIndicator = indicator;
            mIndicatorContainer.addView((View) indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Keeps the old selection if it still exists: mCurrentIndex 5 with three titles becomes 2,
        // and with no titles it becomes 0.
        mCurrentIndex = Math.min(mCurrentIndex, Math.max(0, mTitleViews.size() - 1));
        // Selection runs before the scroll pass so titles start in the right state; a new
        // indicator has no bounds yet, and onLayout places it again.
        onPageSelected(mCurrentIndex);
        onPageScrolled(mCurrentIndex, 0f, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        // Title bounds exist only after layout, so they are recomputed on every pass before the
        // indicator is moved to the stored scroll state.
        preparePositionData();
        if (mIndicator != null) {
            mIndicator.onPositionDataProvide(mTitleBounds, mContentBounds);
            mIndicator.onPageScrolled(mScrollPosition, mScrollOffset, 0);
        }
        scrollToPosition(mScrollPosition, mScrollOffset);
    }

    private void preparePositionData() {
        mTitleBounds.clear();
        mContentBounds.clear();
        for (IPagerTitleView titleView : mTitleViews) {
            View v = (View) titleView;
            Rect bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            Rect content = new Rect(bounds);
            // For text titles the content rect is the text width centred in the title: a 200 px
            // title at left 0 with 80 px of text gives 60 to 140. Other views keep the full
            // bounds.
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                float textWidth = tv.getPaint().measureText(tv.getText().toString());
                int contentLeft = (int) (bounds.left + (bounds.width() - textWidth) / 2);
                content.left = contentLeft;
                content.right = (int) (contentLeft + textWidth);
            }
            mTitleBounds.add(bounds);
            mContentBounds.add(content);
        }
    }

    private void scrollToPosition(int position, float offset) {
        if (mScrollView == null || mTitleBounds.isEmpty()) {
            return;
        }
        // The position is clamped, and on the last title next equals current, so the target stays
        // that title's centre.
        int current = Math.min(Math.max(position, 0), mTitleBounds.size() - 1);
        int next = Math.min(current + 1, mTitleBounds.size() - 1);
        float currentCenter = mTitleBounds.get(current).exactCenterX();
        float nextCenter = mTitleBounds.get(next).exactCenterX();
        // Example: centres 100 and 220 at offset 0.5 give 160; on a 300 px navigator with pivot
        // 0.5 it scrolls to 10. The scroll view clamps out-of-range targets.
        float center = currentCenter + (nextCenter - currentCenter) * offset;
        mScrollView.scrollTo((int) (center - getWidth() * mScrollPivotX), 0);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mScrollPosition = position;
        mScrollOffset = positionOffset;
        int total = mTitleViews.size();
        for (int i = 0; i < total; i++) {
            IPagerTitleView titleView = mTitleViews.get(i);
            // Moving from page 2 to 3 at offset 0.3, title 2 gets onLeave(0.3), title 3
            // onEnter(0.3) and every other title onLeave(1). Direction is always passed as true.
            if (i == position) {
                titleView.onLeave(i, total, positionOffset, true);
            } else if (i == position + 1) {
                titleView.onEnter(i, total, positionOffset, true);
            } else {
                titleView.onLeave(i, total, 1f, true);
            }
        }
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        scrollToPosition(position, positionOffset);
    }

    /**
     * Stored so a rebuild keeps the selection; the indicator is told after all titles are updated.
     */
    public void onPageSelected(int position) {
        mCurrentIndex = position;
        int total = mTitleViews.size();
        for (int i = 0; i < total; i++) {
            if (i == position) {
                mTitleViews.get(i).onSelected(i, total);
            } else {
                mTitleViews.get(i).onDeselected(i, total);
            }
        }
        if (mIndicator != null) {
            mIndicator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (mIndicator != null) {
            mIndicator.onPageScrollStateChanged(state);
        }
    }
}
