/*
 * Looks up the active connection through ConnectivityManager and sorts it into one of the five int
 * codes. isNetworkAvailable and getNetWorkType share one lookup, which gives null when the context
 * or the service is missing, and both treat null as no network.
 */
package com.velvatra.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Network state. The type codes are those of enums.NetWorkType: 0 none, 1 WAP, 2 2G, 3 3G or
 * faster, 4 Wi-Fi.
 */
public class NetStateUtil {

    public static final int NET_INVALID = 0;
    public static final int NET_WAP = 1;
    public static final int NET_2G = 2;
    public static final int NET_3G = 3;
    public static final int NET_WIFI = 4;

    private NetStateUtil() {
    }

    /** Null also when there is no context yet (a fragment asked before it was attached). */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No service and no active network both give null, which callers read as no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static int getNetWorkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is not connected counts as none.
        if (info == null || !info.isConnected()) {
            return NET_INVALID;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // On mobile, a non-empty system default proxy host means WAP. It is checked before
            // speed, so a proxied 3G link still reports WAP.
            String proxyHost = android.net.Proxy.getDefaultHost();
            if (!TextUtils.isEmpty(proxyHost)) {
                return NET_WAP;
            }
            return isFastMobileNetwork(info.getSubtype()) ? NET_3G : NET_2G;
        }
        // Any other connected type, such as Ethernet, is reported as 3G.
        return NET_3G;
    }

    /**
     * Only the five subtypes listed are slow. Every other subtype, including unknown and newer
     * ones, counts as fast, so LTE gives NET_3G.
     */
    private static boolean isFastMobileNetwork(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }
}
