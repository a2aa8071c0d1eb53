/*
 * Converts dp to pixels by the screen density, rounding to the nearest pixel: 3dp at density 1.5
 * is 4.5, plus 0.5 gives 5.
 */
package com.velvatra.commonlib.applib.datepicker.sgindatepiker;

import android.content.Context;

/**
 * 尺寸换算。
 */
public final class MeasureUtil {

    private MeasureUtil() {
    }

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
