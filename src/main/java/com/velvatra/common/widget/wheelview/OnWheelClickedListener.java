package com.velvatra.common.widget.wheelview;

/**
 * Reports a tapped item by its index within the wheel's adapter.
 */
public interface OnWheelClickedListener {
	/**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
