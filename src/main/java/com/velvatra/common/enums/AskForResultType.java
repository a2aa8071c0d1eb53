/*
 * Lists the states a student leave request moves through, from approval to leaving school and
 * coming back, each tied to an integer code. Only code-to-constant conversion is offered here,
 * with no label method.
 */
package com.velvatra.common.enums;

/**
 * @details 请假学生审批状态
 */
public enum AskForResultType {
    UNKNOW(0),
    HANDLING(1),
    COMPLETED(2),
    REFUSE(3),
    REVOKE(4),
    TIMEOUT(5),
    GO_OUT(6),//已出校
    NO_GO_OUT(7),//未出校
    NO_BACK(8),//未返校
    COME_BACK(9),
    LATE_C0ME(10),//晚归
    BACK_DORM(11),//已返校
    BACK_DORM_TIMEOUT(12)//返校超时
    ;
    private int value = 0;

    AskForResultType(int value) {
        this.value = value;
    }

    /**
     * Codes 1 to 12 map one to one in declaration order; 0, negatives and anything above 12 give
     * UNKNOW. For example 11 gives BACK_DORM and 13 gives UNKNOW.
     */
    public static AskForResultType valueOf(int value) {
        switch (value) {
            case 1:
                return HANDLING;
            case 2:
                return COMPLETED;
            case 3:
                return REFUSE;
            case 4:
                return REVOKE;
            case 5:
                return TIMEOUT;
            case 6:
                return GO_OUT;
            case 7:
                return NO_GO_OUT;
            case 8:
                return NO_BACK;
            case 9:
                return COME_BACK;
            case 10:
                return LATE_C0ME;
            case 11:
                return BACK_DORM;
            case 12:
                return BACK_DORM_TIMEOUT;
            default:
                return UNKNOW;
        }
    }

    public int value() {
        return value;
    }

}
