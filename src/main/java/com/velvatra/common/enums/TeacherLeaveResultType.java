/*
 * Tracks a teacher leave request through approval, rejection, withdrawal or timeout, by integer
 * codes 1 to 5.
 */
package com.velvatra.common.enums;

public enum TeacherLeaveResultType {
    UNKNOW(0),
    HANDLING(1),//审批中
    COMPLETED(2),//已同意
    REFUSE(3),//已驳回
    REVOKE(4),//已撤回
    TIMEOUT(5),//请假超时
    ;
    private int value = 0;

    TeacherLeaveResultType(int value) {
        this.value = value;
    }

    /**
     * Codes map one to one by number; 0, negatives and values above 5 return UNKNOW. Codes 1 to 5
     * name the same states as the first five codes of AskForResultType.
     */
    public static TeacherLeaveResultType valueOf(int value) {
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
            default:
                return UNKNOW;
        }
    }

    public int value() {
        return value;
    }

}
