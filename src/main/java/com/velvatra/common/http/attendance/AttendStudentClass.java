/*
 * Read-only triple of count, name and status. With no setter or constructor, the fields are filled
 * only reflectively or stay at null and 0.
 */
package com.velvatra.common.http.attendance;

import java.io.Serializable;

public class AttendStudentClass implements Serializable {

    private int count;

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    private String name;
    private int status;
}
