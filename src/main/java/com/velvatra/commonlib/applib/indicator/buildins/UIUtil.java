/*
 * Converts between dp and pixels with the screen density, rounding positive values to the nearest
 * int.
 */
package com.velvatra.commonlib.applib.indicator.buildins;

import android.content.Context;

/**
 * dp 与像素换算(四舍五入)。
 */
public final class UIUtil {

    private UIUtil() {
    }

    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * density + 0.5);
    }

    public static int px2dip(Context context, double pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / density + 0.5);
    }
}
