/*
 * A school entry with an id and a name; it extends FilterData and supplies its name as the header
 * text.
 */
package com.velvatra.common.http.model;

import com.velvatra.common.bean.FilterData;

import java.io.Serializable;

public class SchoolInfo extends FilterData implements Serializable {
    private String schoolId;

    private String name;

    /**
     * Private, so only this class can call it; schoolId is never assigned in this class, so its
     * value comes from reflection or deserialization.
     */
    private SchoolInfo(String name) {
        this.name = name;
    }

    @Override
    protected String headerString() {
        return name;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "SchoolInfo{" +
                "schoolId='" + schoolId + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
