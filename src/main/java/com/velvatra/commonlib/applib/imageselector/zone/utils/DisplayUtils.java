package com.velvatra.commonlib.applib.imageselector.zone.utils;

import android.content.Context;

/**
 * Unit conversion for the screen the context belongs to.
 */
public class DisplayUtils {

    /**
     * dp to whole pixels, rounded to the nearest pixel. Example: 200dp at density 2.0 gives 400.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
