/*
 * Read-only, serializable pair of a keyword and its id, with getters and a debug toString only.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 教育服务关键字
 */
public class VeduKeyword implements Serializable {
    private String id; // id
    private String keyword;  // 关键字

    public String getId() {
        return id;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public String toString() {
        return "VeduKeyword{" +
                "id='" + id + '\'' +
                ", keyword='" + keyword + '\'' +
                '}';
    }
}
