/*
 * Read-only, serializable entry in a wage inquiry history list: a wage record id and its title,
 * exposed only through getters and toString.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 工资查询历史响应数据
 */
public class WageInquiryList implements Serializable {
    private String wagesId;  // 工资id
    private String title;  // 标题

    public String getWagesId() {
        return wagesId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "WageInquiryList{" +
                "wagesId='" + wagesId + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
