/*
 * Selects between the COMMON channel and the GAN_SU channel by integer code.
 */
package com.velvatra.common.enums;

public enum ChannelVersion {
    COMMON(1),//普通
    GAN_SU(2),//甘肃
    ;
    private int value;

    ChannelVersion(int value) {
        this.value = value;
    }

    /**
     * Any code other than 2 falls back to COMMON, so an unrecognized value is treated as the
     * common channel.
     */
    public static ChannelVersion valueOf(int value) {
        switch (value) {
            case 1:
                return COMMON;
            case 2:
                return GAN_SU;
            default:
                return COMMON;
        }
    }

    public int value() {
        return value;
    }

}
