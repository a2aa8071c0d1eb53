/*
 * Read-only date, section time and section name for one class entry, listed by MyClass.Rows;
 * toString prints all three.
 */
package com.velvatra.common.http.attendance;

import java.io.Serializable;

public class MyWeekClass implements Serializable {

    /**
     * No code here assigns the fields, so they stay null unless filled reflectively.
     */
    private String date;

    public String getDate() {
        return date;
    }

    public String getSectionTime() {
        return sectionTime;
    }

    public String getSectionName() {
        return sectionName;
    }

    private String sectionTime;
    private String sectionName;

    @Override
    public String toString() {
        return "MyWeekClass{" +
                "date='" + date + '\'' +
                ", sectionTime='" + sectionTime + '\'' +
                ", sectionName='" + sectionName + '\'' +
                '}';
    }
}
