/*
 * Numbers the class periods of a day from 1 to 12, with ZERO as the fallback, and converts among
 * integer codes, constants and Chinese ordinal labels. valueOf and strValueOf read codes and
 * labels, and parse writes the label. The two string methods share the same twelve labels, so each
 * known label converts back to the constant it came from.
 */
package com.velvatra.common.enums;

public enum CourseSectionType {
    ZERO(0),
    ONE(1),
    TWO(2),
    THREE(3),
    FOUR(4),
    FIVE(5),
    SIX(6),
    SEVEN(7),
    EIGHT(8),
    NINE(9),
    TEN(10),
    ELEVEN(11),
    TWELVE(12),
    ;
    private int value = 0;

    CourseSectionType(int value) {
        this.value = value;
    }

    /**
     * Codes 1 to 12 map to the constant with the same number; 0, negatives and 13 or more return
     * ZERO. For example 7 returns SEVEN.
     */
    public static CourseSectionType valueOf(int value) {
        switch (value) {
            case 1:
                return ONE;
            case 2:
                return TWO;
            case 3:
                return THREE;
            case 4:
                return FOUR;
            case 5:
                return FIVE;
            case 6:
                return SIX;
            case 7:
                return SEVEN;
            case 8:
                return EIGHT;
            case 9:
                return NINE;
            case 10:
                return TEN;
            case 11:
                return ELEVEN;
            case 12:
                return TWELVE;
            default:
                return ZERO;
        }
    }

    /**
     * Labels are checked in order and the first whole-string match is returned. Chinese characters
     * have no case, so the comparison is effectively exact. Because whole strings are compared,
     * 第十一节 cannot be mistaken for 第十节 despite the shared prefix. Null or unknown text gives ZERO.
     */
    public static CourseSectionType strValueOf(String value) {
        if ("第一节".equalsIgnoreCase(value)) return ONE;
        if ("第二节".equalsIgnoreCase(value)) return TWO;
        if ("第三节".equalsIgnoreCase(value)) return THREE;
        if ("第四节".equalsIgnoreCase(value)) return FOUR;
        if ("第五节".equalsIgnoreCase(value)) return FIVE;
        if ("第六节".equalsIgnoreCase(value)) return SIX;
        if ("第七节".equalsIgnoreCase(value)) return SEVEN;
        if ("第八节".equalsIgnoreCase(value)) return EIGHT;
        if ("第九节".equalsIgnoreCase(value)) return NINE;
        if ("第十节".equalsIgnoreCase(value)) return TEN;
        if ("第十一节".equalsIgnoreCase(value)) return ELEVEN;
        if ("第十二节".equalsIgnoreCase(value)) return TWELVE;
        return ZERO;
    }

    public int value() {
        return value;
    }

    /**
     * Only ZERO maps to an empty label, so an empty result always marks the fallback.
     */
    public String parse() {
        switch (value()) {
            case 1:
                return "第一节";
            case 2:
                return "第二节";
            case 3:
                return "第三节";
            case 4:
                return "第四节";
            case 5:
                return "第五节";
            case 6:
                return "第六节";
            case 7:
                return "第七节";
            case 8:
                return "第八节";
            case 9:
                return "第九节";
            case 10:
                return "第十节";
            case 11:
                return "第十一节";
            case 12:
                return "第十二节";
            default:
                return "";
        }
    }

}
