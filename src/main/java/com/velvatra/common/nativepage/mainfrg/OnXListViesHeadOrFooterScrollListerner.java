/*
 * Declares one callback, onFrgScrolled, receiving an int named firstItemHeight.
 */
package com.velvatra.common.nativepage.mainfrg;

public interface OnXListViesHeadOrFooterScrollListerner {
    void onFrgScrolled(int firstItemHeight);
}
