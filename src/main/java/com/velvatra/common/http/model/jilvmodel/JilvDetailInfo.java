/*
 * Read-only detail record whose private fields have getters only, so it is filled by reflection or
 * Java deserialization and then read by callers. Every field, including deScore and value, is a
 * String, so any numeric use needs parsing by the caller.
 */
package com.velvatra.common.http.model.jilvmodel;

import java.io.Serializable;

public class JilvDetailInfo implements Serializable{

    private String classId;
    private String createTime;
    private String deScore;
    private String dicId;
    private String id;
    /**
     * Held as one String, not a list; any splitting into separate items is left to callers.
     */
    private String picUrls;
    private String qiNiuUrl;
    private String remark;
    private String teacherId;
    private String teacherName;
    private String userId;
    private String userName;
    private String value;

    public String getClassId() {
        return classId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDeScore() {
        return deScore;
    }

    public String getDicId() {
        return dicId;
    }

    public String getId() {
        return id;
    }

    public String getPicUrls() {
        return picUrls;
    }

    public String getQiNiuUrl() {
        return qiNiuUrl;
    }

    public String getRemark() {
        return remark;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getValue() {
        return value;
    }
}
