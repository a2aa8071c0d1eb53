/*
 * Picks a runtime mode among development, release and two test stages by integer code.
 */
package com.velvatra.common.enums;

public enum HttpModeType {
    DEV(1),
    RELEASE(2),
    TEST_ALPHA(3),
    TEST_BETA(4),
    ;
    int value = 1;

    HttpModeType(int value) {
        this.value = value;
    }

    /**
     * Any code outside 1 to 4 falls back to DEV rather than failing. For example 0 returns DEV.
     */
    public static HttpModeType valueOf(int value) {
        switch (value) {
            case 1:
                return DEV;
            case 2:
                return RELEASE;
            case 3:
                return TEST_ALPHA;
            case 4:
                return TEST_BETA;
            default:
                return DEV;
        }
    }

    public int value() {
        return value;
    }

}
