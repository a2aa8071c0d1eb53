/*
 * Flips between the two colors at once when scrolling passes halfway; onSelected and onDeselected
 * do nothing, so only scroll callbacks set the color.
 */
package com.velvatra.commonlib.applib.indicator.diyview;

import android.content.Context;

import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 滑过一半时文字颜色在 normalColor 与 selectedColor 之间翻转。
 */
public class ColorFlipPagerTitleView extends SimplePagerTitleView {

    private static final float CHANGE_PERCENT = 0.5f;

    public ColorFlipPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // A leaving title keeps selectedColor below 0.5 and takes normalColor from 0.5 on; the
        // navigator's onLeave(1) turns all other titles normal.
        setTextColor(leavePercent >= CHANGE_PERCENT ? mNormalColor : mSelectedColor);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor(enterPercent >= CHANGE_PERCENT ? mSelectedColor : mNormalColor);
    }

    @Override
    public void onSelected(int index, int totalCount) {
    }

    @Override
    public void onDeselected(int index, int totalCount) {
    }
}
