package com.velvatra.commonlib.applib.easelib.easeui.utils;

import android.content.Context;

/**
 * Network check of the chat kit; the same test as com.velvatra.common.utils.NetStateUtil.
 */
public class NetStateUtil {

    public static boolean isNetworkAvailable(Context context) {
        return com.velvatra.common.utils.NetStateUtil.isNetworkAvailable(context);
    }
}
