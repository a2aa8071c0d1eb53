package com.velvatra.commonlib.applib.timedialog.views;

/**
 * Wheel更改监听器接口
 */
public interface OnWheelChangedListener {
    /**
     * 当前项被更改回调
     * 
     * @param wheel 此更改事件发生的wheel视图
     * @param oldValue 上一个值
     * @param newValue 新值
     */
    public void onChanged(WheelView wheel, int oldValue, int newValue);
}
