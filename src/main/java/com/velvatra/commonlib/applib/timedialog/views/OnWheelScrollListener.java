package com.velvatra.commonlib.applib.timedialog.views;

/**
 * Offers a start and a finish callback, each given the scrolling WheelView.
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始:此处不必重新滚动WheelView
     * 
     * @param wheel 滚动威尔视图
     */
    public void onScrollingStarted(WheelView wheel);

    /**
     * 滚动结束回调
     * 
     * @param wheel 滚动的Wheel视图
     */
    public void onScrollingFinished(WheelView wheel);
}
