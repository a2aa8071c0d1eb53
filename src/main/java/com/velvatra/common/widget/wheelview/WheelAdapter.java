package com.velvatra.common.widget.wheelview;

/**
 * Supplies wheel item text by index. getItem may return null.
 */
public interface WheelAdapter {
	/**
	 * 返回某项
	 * @param index the item index
	 * @return the item or null
	 */
	String getItem(int index);

	/**
	 * 返回items的个数
	 * @return the items count
	 */
	int getItemsCount();

	/**
	 * 返回展示的最大项的宽度
	 * @return the maximum length of items
	 */
	int getMaximumLength();
}
