/*
 * Maps approval handling states to stored integer codes and Chinese display labels; valueOf turns
 * a code into a constant and parse turns a constant back into its label.
 */
package com.velvatra.common.enums;

/**
 * Description : 审批状态
 */
public enum AskForHandleType {
    UNKNOW(0),
    ACCESS(1),//通过
    REJECT(2),//驳回
    TASKING(3),//进行中
    ;
    /**
     * The initializer of 1 is always overwritten by the constructor, so UNKNOW still holds 0.
     */
    private int value = 1;

    AskForHandleType(int value) {
        this.value = value;
    }

    /**
     * Codes outside 1 to 3, including 0, fall back to UNKNOW rather than throwing.
     */
    public static AskForHandleType valueOf(int value) {
        switch (value) {
            case 1:
                return ACCESS;
            case 2:
                return REJECT;
            case 3:
                return TASKING;
            default:
                return UNKNOW;
        }
    }

    public int value() {
        return value;
    }

    public String parse() {
        switch (value()) {
            case 1:
                return "已同意";
            case 2:
                return "已驳回";
            case 3:
                return "审批中";
            default:
                return "";
        }
    }
}
