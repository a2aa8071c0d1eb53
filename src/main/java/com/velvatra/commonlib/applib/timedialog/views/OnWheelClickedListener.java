package com.velvatra.commonlib.applib.timedialog.views;

/**
 * Interface 单击监听器消息.
 */
public interface OnWheelClickedListener {
    /**
     * 单击项目回调
     * 
     * @param wheel 单击事件发生的车轮视图
     * @param itemIndex 项目的索引清单
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
