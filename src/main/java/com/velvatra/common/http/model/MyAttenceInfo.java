/*
 * One custom attendance form: an id and a display name, both read-only and null when not supplied.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 自定义考勤表单列表的一条。
 */
public class MyAttenceInfo implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
