/*
 * One category with its id, name, column type code and the CourseInfoResp courses it contains, all
 * read-only; columnType is returned as a raw int with no enum mapping.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;
import java.util.List;

public class Categories implements Serializable{

    /**
     * categoryId : 287630941969649282
     * name : xxt
     * columnType : 1
     */

    private String categoryId;
    private String name;
    /**
     * Null unless assigned; the sample above carries no courseList.
     */
    private List<CourseInfoResp> courseList;
    private int columnType;

    public String getCategoryId() {
        return categoryId;
    }

    public List<CourseInfoResp> getCourseList() {
        return courseList;
    }

    public String getName() {
        return name;
    }

    public int getColumnType() {
        return columnType;
    }

    @Override
    public String toString() {
        return "Categories{" +
                "categoryId='" + categoryId + '\'' +
                ", name='" + name + '\'' +
                ", courseList=" + courseList +
                ", columnType=" + columnType +
                '}';
    }


}
