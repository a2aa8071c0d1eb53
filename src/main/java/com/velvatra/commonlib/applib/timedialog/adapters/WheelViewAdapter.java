package com.velvatra.commonlib.applib.timedialog.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * WheelView数据适配器接口
 */
public interface WheelViewAdapter {

    /**
     * 获取Item总数接口
     * 
     * @return Item总数
     */
    public int getItemsCount();

    /**
     * 使用WheelView作为父View获取可用的Item View
     * 
     * @param index Item在View中的索引
     * @param convertView 重用View.{@code }若为空则需要创建一个新的ItemView
     * @param parent 父View
     * @return Item View
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取空视图
     * 
     * @param convertView 重用View.{@code }若为空则需要创建一个新的空Item视图
     * @param parent 父View
     * @return 空视图或者Null defines
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册观察者适配器的接口
     * 
     * @param observer 要使用有效的数据更新注册的观察者
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 注销观察者适配器的接口
     * 
     * @param observer 要使用有效的数据更新拆离的观察者
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
