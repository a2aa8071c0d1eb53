/*
 * Blends color and scale continuously with the scroll offset; onSelected and onDeselected do
 * nothing, so the look depends only on scroll callbacks.
 */
package com.velvatra.commonlib.applib.indicator.diyview;

import android.animation.ArgbEvaluator;
import android.content.Context;

import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 随滑动渐变颜色并缩放：选中时原大，未选中时缩到 minScale。
 */
public class ScaleTransitionPagerTitleView extends SimplePagerTitleView {

    /**
     * Smallest scale, reached by a title that has fully left.
     */
    private static final float MIN_SCALE = 0.75f;
    private final ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor((Integer) mArgbEvaluator.evaluate(enterPercent, mNormalColor, mSelectedColor));
        // Example: enterPercent 0.5 gives 0.75 + 0.25 × 0.5 = 0.875.
        float scale = MIN_SCALE + (1f - MIN_SCALE) * enterPercent;
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor((Integer) mArgbEvaluator.evaluate(leavePercent, mSelectedColor, mNormalColor));
        // Mirror of onEnter: leavePercent 0.4 gives 1 − 0.25 × 0.4 = 0.9, and the other titles'
        // onLeave(1) holds them at 0.75.
        float scale = 1f + (MIN_SCALE - 1f) * leavePercent;
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void onSelected(int index, int totalCount) {
    }

    @Override
    public void onDeselected(int index, int totalCount) {
    }
}
