/*
 * Holds the approval status of an official document as integer codes.
 */
package com.velvatra.common.enums;

/**
 * @details 公文状态
 */
public enum OfficialDocStatusEnum {
    UNKNOW(0),
    WAIT(1),//待审批
    COMPLETED(2),//已审批
    ;
    private int value = 0;

    OfficialDocStatusEnum(int value) {
        this.value = value;
    }

    /**
     * Codes other than 1 and 2 return UNKNOW. DpStatusEnum has the same wait and completed states
     * with string codes.
     */
    public static OfficialDocStatusEnum valueOf(int value) {
        switch (value) {
            case 1:
                return WAIT;
            case 2:
                return COMPLETED;
            default:
                return UNKNOW;
        }
    }

    public int value() {
        return value;
    }

}
