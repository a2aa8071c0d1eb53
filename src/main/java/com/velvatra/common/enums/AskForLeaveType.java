/*
 * Converts student leave kinds among integer codes, Chinese labels and constants: valueOf reads a
 * code, strValueOf reads a label, and parse writes the label back, so strValueOf(x.parse())
 * returns x for each known kind.
 */
package com.velvatra.common.enums;

/**
 * @details 审批请假类型
 */
public enum AskForLeaveType {
    UNKNOW(0),
    SICK_LEAVE(1),//病假
    ABSENCE_LEAVE(2),//事假
    ;
    private int value = 0;

    AskForLeaveType(int value) {
        this.value = value;
    }

    public static AskForLeaveType valueOf(int value) {
        switch (value) {
            case 1:
                return SICK_LEAVE;
            case 2:
                return ABSENCE_LEAVE;
            default:
                return UNKNOW;
        }
    }

    /**
     * Only the exact labels match; null or any other text returns UNKNOW, whose parse label is
     * empty.
     */
    public static AskForLeaveType strValueOf(String strValue) {
        if ("病假".equalsIgnoreCase(strValue)) return SICK_LEAVE;
        if ("事假".equalsIgnoreCase(strValue)) return ABSENCE_LEAVE;
        return UNKNOW;
    }

    public int value() {
        return value;
    }

    public String parse() {
        switch (value()) {
            case 1:
                return "病假";
            case 2:
                return "事假";
            default:
                return "";
        }
    }
}
