package com.melmevex.gwifi.library.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.Locale;

/**
 * The device and the Wi-Fi network it is on, as the portal is told them.
 */
public class DeviceInfoHelper {
    private final Context context;

    private DeviceInfoHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DeviceInfoHelper from(Context context) {
        return new DeviceInfoHelper(context);
    }

    private WifiInfo wifi() {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getConnectionInfo();
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The Wi-Fi address in dotted form, "0.0.0.0" when not on Wi-Fi. */
    public String getIpAddress() {
        WifiInfo info = wifi();
        int ip = info == null ? 0 : info.getIpAddress();
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    public String getMacAddress() {
        WifiInfo info = wifi();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    /** The network's name without quotes, "" when not on Wi-Fi. */
    public String getSsid() {
        WifiInfo info = wifi();
        if (info == null || info.getNetworkId() == -1 || info.getSSID() == null) {
            return "";
        }
        return info.getSSID().replace("\"", "");
    }
}
