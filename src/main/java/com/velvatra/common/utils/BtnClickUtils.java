package com.velvatra.common.utils;

/**
 * Guards buttons against double taps.
 */
public class BtnClickUtils {

    private static final long MIN_CLICK_DELAY_TIME = 500;

    private static long mLastClickTime = 0;

    private BtnClickUtils() {
    }

    /**
     * True when called again within 500 ms of the last accepted click; such a call does not count
     * as a click itself.
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long delta = time - mLastClickTime;
        if (delta >= 0 && delta < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        mLastClickTime = time;
        return false;
    }
}
