/*
 * Tracks the approval result of a device repair request as integer codes 1 to 4, with UNKNOW for
 * anything else.
 */
package com.velvatra.common.enums;

/**
 * @details 设备报修审批结果状态
 */
public enum DeviceRepairsResultEnum {
    UNKNOW(0),
    HANDLING(1),//审批中
    COMPLETED(2),//已同意
    REFUSE(3),//已驳回
    REVOKE(4);//已撤回
    private int value = 0;

    DeviceRepairsResultEnum(int value) {
        this.value = value;
    }

    /**
     * Codes map one to one by number; 0, negatives and values above 4 return UNKNOW. For example 5
     * gives UNKNOW.
     */
    public static DeviceRepairsResultEnum valueOf(int value) {
        switch (value) {
            case 1:
                return HANDLING;
            case 2:
                return COMPLETED;
            case 3:
                return REFUSE;
            case 4:
                return REVOKE;
            default:
                return UNKNOW;
        }
    }

    public int value() {
        return value;
    }

}
