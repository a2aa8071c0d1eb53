/*
 * Identifies which kind of chat user a client is, by integer code.
 */
package com.velvatra.common.enums;

/**
 * Description : 聊天客户端用户类型
 */
public enum ClientType {
    STUDENT(1),//学生
    TEACHER(2),//老师
    PARENT(3),//家长
    TOURIST(4),//游客
    ;
    private int value = 0;

    ClientType(int value) {
        this.value = value;
    }

    /**
     * TOURIST is both code 4 and the fallback, so 0, 5 or negative codes also read as a tourist
     * and cannot be told apart from a real 4 after conversion.
     */
    public static ClientType valueOf(int value) {
        switch (value) {
            case 1:
                return STUDENT;
            case 2:
                return TEACHER;
            case 3:
                return PARENT;
            case 4:
                return TOURIST;
            default:
                return TOURIST;
        }
    }

    public int value() {
        return value;
    }
}
