/*
 * Returns the ActivityManager system service for a context, cast to its type.
 */
package com.velvatra.common.utils;

import android.app.ActivityManager;
import android.content.Context;

public class SystemServiceUtils {

    private SystemServiceUtils() {
    }

    public static ActivityManager getActivityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }
}
