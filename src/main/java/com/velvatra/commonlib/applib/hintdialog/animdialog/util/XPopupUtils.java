/*
 * Static size helpers for the popups. The private constructor means no instance can be made.
 */
package com.velvatra.commonlib.applib.hintdialog.animdialog.util;

import android.content.Context;

/**
 * 弹窗用到的尺寸工具。
 */
public class XPopupUtils {

    private XPopupUtils() {
    }

    /**
     * 窗口(屏幕可用区域)高度，像素。
     */
    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
