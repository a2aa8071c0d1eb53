/*
 * Classifies the current network connection by integer code and supplies a Chinese user message
 * for each kind. The code is held in a field named type but is exposed through value(), like the
 * codes of the other enums.
 */
package com.velvatra.common.enums;

public enum NetWorkType {
    NET_INVALID(0),
    NET_WAP(1),
    NET_2G(2),
    NET_3G(3),
    NET_WIFI(4),
    ;
    private int type = 0;

    NetWorkType(int type) {
        this.type = type;
    }

    /**
     * Unlike most enums here, 0 is matched explicitly; both 0 and unknown codes return
     * NET_INVALID.
     */
    public static NetWorkType valueOf(int value) {
        switch (value) {
            case 0:
                return NET_INVALID;
            case 1:
                return NET_WAP;
            case 2:
                return NET_2G;
            case 3:
                return NET_3G;
            case 4:
                return NET_WIFI;
            default:
                return NET_INVALID;
        }
    }

    /**
     * NET_3G's message covers both 3G and 4G. Every message except the WIFI one warns that
     * continuing may cost money, and the invalid one asks the user to connect.
     */
    public String parse() {
        switch (value()) {
            case 0:
                return "当前网络不可用,请确认已经联网";
            case 1:
                return "你当前连接的网络是WAP网络，继续可能会产生费用";
            case 2:
                return "你当前连接的网络是2G网络，继续可能会产生费用";
            case 3:
                return "你当前连接的网络是3G或4G网络，继续可能会产生费用";
            case 4:
                return "你当前连接的网络是WIFI网络";
            default:
                return "当前网络不可用,请确认已经联网";
        }
    }

    public int value() {
        return this.type;
    }

}
