/*
 * A lazily created singleton that forwards each colour request to one DPCNTheme instance, so every
 * calendar view reads the same palette.
 */
package com.velvatra.commonlib.applib.datepicker.sgindatepiker;

/**
 * 当前的日历配色(默认 DPCNTheme)。
 */
public final class DPTManager {

    private static DPTManager sManager;
    /**
     * Fixed at construction; nothing here replaces it.
     */
    private final DPTheme mTheme = new DPCNTheme();

    private DPTManager() {
    }

    public static DPTManager getInstance() {
        if (sManager == null) {
            sManager = new DPTManager();
        }
        return sManager;
    }

    public int colorBG() {
        return mTheme.colorBG();
    }

    public int colorBGCircle() {
        return mTheme.colorBGCircle();
    }

    public int colorToday() {
        return mTheme.colorToday();
    }

    public int colorG() {
        return mTheme.colorG();
    }

    public int colorWeekend() {
        return mTheme.colorWeekend();
    }
}
