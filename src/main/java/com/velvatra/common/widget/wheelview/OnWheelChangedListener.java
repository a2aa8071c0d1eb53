package com.velvatra.common.widget.wheelview;

/**
 * Reports item indices rather than shown values; listeners add their own offsets.
 */
public interface OnWheelChangedListener {
	/**
     * Callback method to be invoked when current item changed
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
