/*
 * Selects which approval list to query using lowercase string codes, with Chinese display labels.
 */
package com.velvatra.common.enums;

/**
 * @details 审批查询类型
 */
public enum QueryType {
    REQUIRE("require"),
    WAIT("wait"),
    COMPLETED("completed");
    private String value;

    QueryType(String value) {
        this.value = value;
    }

    /**
     * Matching is case-sensitive; null or unknown text returns REQUIRE.
     */
    public static QueryType parse(String value) {
        if ("require".equals(value)) return REQUIRE;
        if ("wait".equals(value)) return WAIT;
        if ("completed".equals(value)) return COMPLETED;
        return REQUIRE;
    }

    public String value() {
        return value;
    }

    /**
     * REQUIRE and the fallback are both labelled pending approval, while WAIT gets a separate
     * waiting label. This differs from DpStatusEnum, where wait means pending.
     */
    public String parseValue() {
        if ("require".equals(value())) return "待审批";
        if ("wait".equals(value())) return "等待";
        if ("completed".equals(value())) return "已审批";
        return "待审批";
    }

}
