/*
 * Marks a file as private or public by integer code.
 */
package com.velvatra.common.enums;

/**
 * @details 文件类型
 */
public enum FileType {
    UNKNOW(0),
    PRIVATE(1),//私有
    PUBLIC(2),//公开
    ;
    private int value = 0;

    FileType(int value) {
        this.value = value;
    }

    /**
     * Codes other than 1 and 2, including 0, return UNKNOW.
     */
    public static FileType valueOf(int value) {
        switch (value) {
            case 1:
                return PRIVATE;
            case 2:
                return PUBLIC;
            default:
                return UNKNOW;
        }
    }

    public int value() {
        return value;
    }

}
