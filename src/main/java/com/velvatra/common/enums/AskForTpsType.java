/*
 * Records whether someone is inside or outside the school, converting among integer codes, Chinese
 * labels and constants.
 */
package com.velvatra.common.enums;

public enum AskForTpsType {
    UNKNOW(0),
    YES(1),//校内
    NO(2);//校外
    private int value = 0;

    AskForTpsType(int value) {
        this.value = value;
    }

    public static AskForTpsType valueOf(int value) {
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
     * The input labels differ from the output ones: strValueOf expects the longer phrases, while
     * parse returns the shorter labels, so parse output passed back into strValueOf gives UNKNOW.
     */
    public static AskForTpsType strValueOf(String strValue) {
        if ("我在校内".equalsIgnoreCase(strValue)) return YES;
        if ("我在校外".equalsIgnoreCase(strValue)) return NO;
        return UNKNOW;
    }

    public int value() {
        return value;
    }

    public String parse() {
        switch (value()) {
            case 1:
                return "校内";
            case 2:
                return "校外";
            default:
                return "";
        }
    }
}
