/*
 * Throttles taps across the whole process: isDoubleClick compares the current time with one static
 * timestamp and reports true within 2000 ms of the previous call.
 */
package com.velvatra.common.utils;

public class NoDoubleClickTwoSUtils {

    private static long lastClickTime;
    private final static int SPACE_TIME = 2000;

    public static void initLastClickTime(){
        lastClickTime = 0;
    }

    public synchronized static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean doubleClick;
        if (currentTime - lastClickTime > SPACE_TIME) {
            doubleClick = false;
        } else {
            doubleClick = true;
        }
        // This is updated even when true is returned, so steady tapping at 1.5 s intervals keeps
        // being rejected.
        lastClickTime = currentTime;
        return doubleClick;
    }
}
