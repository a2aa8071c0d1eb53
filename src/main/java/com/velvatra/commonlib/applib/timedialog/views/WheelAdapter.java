package com.velvatra.commonlib.applib.timedialog.views;

/**
 * wheel数据适配器接口
 */
public interface WheelAdapter {

    /**
     * 获取项目数
     * 
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * 获取Item值
     * 
     * @param index the item index
     * @return the item value or null
     */
    public String getItem(int index);

    /**
     * 获取Item最大长度
     * 
     * @return the maximum length of item string or -1 if no special length
     */
    public int getMaximumLength();
}
