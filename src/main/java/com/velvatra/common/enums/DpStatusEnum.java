/*
 * Converts approval status between lowercase string codes and constants, with Chinese labels for
 * display.
 */
package com.velvatra.common.enums;

public enum DpStatusEnum {
    WAIT("wait"),//待审批
    COMPLETED("completed"),//已审批
    ;
    private String value;

    DpStatusEnum(String value) {
        this.value = value;
    }

    /**
     * Matching is case-sensitive. Null, unknown or differently cased text all return WAIT, because
     * there is no unknown constant.
     */
    public static DpStatusEnum parse(String value) {
        if ("wait".equals(value)) return WAIT;
        if ("completed".equals(value)) return COMPLETED;
        return WAIT;
    }

    public String value() {
        return value;
    }

    public String parseValue() {
        if ("wait".equals(value())) return "待审批";
        if ("completed".equals(value())) return "已审批";
        return "待审批";
    }

}
