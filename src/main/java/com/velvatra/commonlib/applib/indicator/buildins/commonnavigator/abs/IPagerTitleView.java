/*
 * Callbacks CommonNavigator sends each title so it can restyle itself on scroll and selection;
 * index and total give its place in the row.
 */
package com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs;

/**
 * 一个标签。滚动时导航器对当前页标签调用 onLeave(离开比例)，对下一页标签调用
 * onEnter(进入比例)，其余标签 onLeave(1)；页面选定后调用 onSelected / onDeselected。
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
