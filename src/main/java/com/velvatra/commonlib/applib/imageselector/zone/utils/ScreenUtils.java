package com.velvatra.commonlib.applib.imageselector.zone.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Measures the soft keyboard, so an emoji panel can take the same height as the keyboard.
 */
public class ScreenUtils {

    /** Smallest keyboard height, in pixels, that is taken as real; smaller values are raised to it. */
    public static int MININPUT_HEIGHT = 500;

    /**
     * Height of the soft keyboard now shown over the activity, in pixels; 0 or less when it is
     * hidden. It is the part of the window below the visible frame, less the navigation bar.
     */
    public static int getSupportSoftInputHeight(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        int screenHeight = decorView.getRootView().getHeight();
        int softInputHeight = screenHeight - r.bottom;
        softInputHeight = softInputHeight - getSoftButtonsBarHeight(activity);
        return softInputHeight;
    }

    /**
     * Height of the navigation bar: the real display height less the usable one.
     */
    private static int getSoftButtonsBarHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        return realHeight > usableHeight ? realHeight - usableHeight : 0;
    }
}
