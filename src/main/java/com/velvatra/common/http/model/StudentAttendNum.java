/*
 * The count for one attendance status in a month: status is the numeric code, name the text shown,
 * and count how many times it occurred, all read-only.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 某月某种考勤状态（迟到、旷课……）的次数。
 */
public class StudentAttendNum implements Serializable {

    private int status;
    private String name;
    private int count;

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
