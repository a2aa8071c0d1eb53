package com.velvatra.commonlib.applib.imageselector.zone.utils;

public class BuildConfig {
    public static final boolean DEBUG = true;
    public static final int HANDLER_WHAT = 1;
    public static final String BROADCAST_CLICK_INTENT = "click_intent";
}
