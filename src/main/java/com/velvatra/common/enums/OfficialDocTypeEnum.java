/*
 * Distinguishes official documents that are files from those that are meetings, by integer code.
 */
package com.velvatra.common.enums;

/**
 * @details 公文类型
 */
public enum OfficialDocTypeEnum {
    UNKNOW(0),
    DOCEMENT(1),//文件
    MEETING(2),//会议
    ;
    private int value = 0;

    OfficialDocTypeEnum(int value) {
        this.value = value;
    }

    /**
     * Codes other than 1 and 2, including 0, return UNKNOW rather than throwing.
     */
    public static OfficialDocTypeEnum valueOf(int value) {
        switch (value) {
            case 1:
                return DOCEMENT;
            case 2:
                return MEETING;
            default:
                return UNKNOW;
        }
    }

    public int value() {
        return value;
    }

}
