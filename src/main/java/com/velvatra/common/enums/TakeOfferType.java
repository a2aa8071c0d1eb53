/*
 * Categorizes job postings as part-time, internship or employment by integer code.
 */
package com.velvatra.common.enums;

/**
 * @details 招聘类型
 */
public enum TakeOfferType {
    PART_TIME_OFFER(1),//兼职
    PRACTICE_OFFER(2),//实习
    EMPLOYMENT_OFFER(3),//就业
    ;
    private int value = 0;

    TakeOfferType(int value) {
        this.value = value;
    }

    /**
     * There is no unknown constant, so any code other than 2 or 3, including 0, returns
     * PART_TIME_OFFER and reads as a part-time posting.
     */
    public static TakeOfferType valueOf(int value) {
        switch (value) {
            case 1:
                return PART_TIME_OFFER;
            case 2:
                return PRACTICE_OFFER;
            case 3:
                return EMPLOYMENT_OFFER;
            default:
                return PART_TIME_OFFER;
        }
    }

    public int value() {
        return value;
    }

}
