/*
 * Implementations get title geometry on each layout through onPositionDataProvide and are then
 * moved by the forwarded ViewPager callbacks.
 */
package com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * 标签下方的指示器，跟随 ViewPager 的滚动移动。
 */
public interface IPagerIndicator {

    /**
     * CommonNavigator also calls this from onLayout with positionOffsetPixels 0.
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * 各标签的位置：titleBounds 是标签 View 的边界，contentBounds 是其中文字的边界，
     * 均相对于标签容器。
     */
    void onPositionDataProvide(List<Rect> titleBounds, List<Rect> contentBounds);
}
