/*
 * Holds a subset of the fields in MyDgDetailInfo plus createTime: id, company id and name, post id
 * and name, address, practice status, and create, start and end times.
 */
package com.velvatra.common.http.model.dgsx;

import java.io.Serializable;

public class MyDgItemInfo implements Serializable {
    private String address;
    private String companyId;
    private String companyName;
    private String companyPostName;
    private String createTime;
    private String endTime;
    private String id;
    /**
     * Returned by getCompanyPostId; the field keeps the name postId, so both names refer to the
     * same value.
     */
    private String postId;
    private String practiceStatus;
    private String startTime;

    public String getAddress() {
        return address;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyPostId() {
        return postId;
    }

    public String getCompanyPostName() {
        return companyPostName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getPracticeStatus() {
        return practiceStatus;
    }

    public String getStartTime() {
        return startTime;
    }
}
