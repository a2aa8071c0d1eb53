/*
 * Lists the nine kinds of teacher leave and converts among integer codes, constants and Chinese
 * labels: valueOf reads a code, strValueOf reads a label and parse writes one. strValueOf and
 * parse use the same labels, so strValueOf(t.parse()) returns t for each known kind. These codes
 * differ from AskForLeaveType: sick leave is 1 there but 3 here.
 */
package com.velvatra.common.enums;

public enum TeacherLeaveType {
    UNKNOW(0),
    OFFICIAL_BUSINESS(1),//公事
    ABSENCE_LEAVE(2),//事假
    SICK_LEAVE(3),//病假
    MATERNITY_LEAVE(4),//产假
    MARRIAGE_HOLIDAY(5),//婚假
    FUNERAL(6),//丧假
    ANNUAL_LEAVE(7),//年假
    OFF_LEAVE(8),//调休
    FAMILY_LEAVE(9),//探亲假
    ;
    private int value = 0;

    TeacherLeaveType(int value) {
        this.value = value;
    }

    /**
     * Codes 1 to 9 map by number; 0, negatives and 10 or more return UNKNOW. For example 4 returns
     * MATERNITY_LEAVE.
     */
    public static TeacherLeaveType valueOf(int value) {
        switch (value) {
            case 1:
                return OFFICIAL_BUSINESS;
            case 2:
                return ABSENCE_LEAVE;
            case 3:
                return SICK_LEAVE;
            case 4:
                return MATERNITY_LEAVE;
            case 5:
                return MARRIAGE_HOLIDAY;
            case 6:
                return FUNERAL;
            case 7:
                return ANNUAL_LEAVE;
            case 8:
                return OFF_LEAVE;
            case 9:
                return FAMILY_LEAVE;
            default:
                return UNKNOW;
        }
    }

    /**
     * Labels are tested in declaration order and the first whole-string match is returned. Null or
     * unlisted text, including a label with extra spaces, returns UNKNOW.
     */
    public static TeacherLeaveType strValueOf(String strValue) {
        if ("公事".equalsIgnoreCase(strValue)) return OFFICIAL_BUSINESS;
        if ("事假".equalsIgnoreCase(strValue)) return ABSENCE_LEAVE;
        if ("病假".equalsIgnoreCase(strValue)) return SICK_LEAVE;
        if ("产假".equalsIgnoreCase(strValue)) return MATERNITY_LEAVE;
        if ("婚假".equalsIgnoreCase(strValue)) return MARRIAGE_HOLIDAY;
        if ("丧假".equalsIgnoreCase(strValue)) return FUNERAL;
        if ("年假".equalsIgnoreCase(strValue)) return ANNUAL_LEAVE;
        if ("调休".equalsIgnoreCase(strValue)) return OFF_LEAVE;
        if ("探亲假".equalsIgnoreCase(strValue)) return FAMILY_LEAVE;
        return UNKNOW;
    }

    public int value() {
        return value;
    }

    /**
     * UNKNOW is the only constant with an empty label.
     */
    public String parse() {
        switch (value()) {
            case 1:
                return "公事";
            case 2:
                return "事假";
            case 3:
                return "病假";
            case 4:
                return "产假";
            case 5:
                return "婚假";
            case 6:
                return "丧假";
            case 7:
                return "年假";
            case 8:
                return "调休";
            case 9:
                return "探亲假";
            default:
                return "";
        }
    }

}
