/*
 * Three setup hooks: read parameters, fill data, attach event listeners.
 */
package com.velvatra.common.base;

public interface WidgetDataListener {

	/** 初始化数据 */
	void initParams();

	/** 设置数据 */
	void setData();

	/** 设置监听事件 */
	void setListener();
}
