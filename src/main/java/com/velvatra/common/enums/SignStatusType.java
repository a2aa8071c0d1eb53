/*
 * Classifies attendance check-in results by integer codes 1 to 7 with Chinese labels: late, early
 * leave, out of range, missed punch, absent, on leave or normal.
 */
package com.velvatra.common.enums;

public enum SignStatusType {
    UNKNOW(0),
    LATE(1),//迟到
    EARLY(2),//早退
    OUT(3),//范围外的
    NO(4),//缺卡
    ABSENTEEISM(5),//旷工
    ASKFOR(6),//请假
    NORMAL(7),//正常
    ;
    /**
     * The initializer of 1 is always overwritten by the constructor, so UNKNOW still holds 0.
     */
    private int value = 1;

    SignStatusType(int value) {
        this.value = value;
    }

    /**
     * Codes 1 to 7 map one to one; 0 and any other code give UNKNOW.
     */
    public static SignStatusType valueOf(int value) {
        switch (value) {
            case 1:
                return LATE;
            case 2:
                return EARLY;
            case 3:
                return OUT;
            case 4:
                return NO;
            case 5:
                return ABSENTEEISM;
            case 6:
                return ASKFOR;
            case 7:
                return NORMAL;
            default:
                return UNKNOW;
        }
    }

    public int value() {
        return value;
    }

    /**
     * Each known code has its own label; only UNKNOW maps to the empty string.
     */
    public String parse() {
        switch (value()) {
            case 1:
                return "迟到";
            case 2:
                return "早退";
            case 3:
                return "范围外";
            case 4:
                return "缺卡";
            case 5:
                return "旷工";
            case 6:
                return "请假";
            case 7:
                return "正常";
            default:
                return "";
        }
    }

}
