/*
 * Stores a yes or no answer to whether someone went off campus, converting among integer codes,
 * constants and the Chinese yes and no labels.
 */
package com.velvatra.common.enums;

/**
 * Description : 是否出校
 */
public enum OutSideType {
    UNKNOW(0),
    YES(1),//是
    NO(2);//否

    private int value = 0;

    OutSideType(int value) {
        this.value = value;
    }

    public static OutSideType valueOf(int value) {
        switch (value) {
            case 1:
                return YES;
            case 2:
                return NO;
            default:
                return UNKNOW;
        }
    }

    /**
     * Accepts the same labels that parse returns, so each known label converts back to its
     * constant. Null or unmatched text returns UNKNOW, whose label is empty.
     */
    public static OutSideType strValueOf(String strValue) {
        if ("是".equalsIgnoreCase(strValue)) return YES;
        if ("否".equalsIgnoreCase(strValue)) return NO;
        return UNKNOW;
    }

    public int value() {
        return value;
    }

    public String parse() {
        switch (value()) {
            case 1:
                return "是";
            case 2:
                return "否";
            default:
                return "";
        }
    }
}
