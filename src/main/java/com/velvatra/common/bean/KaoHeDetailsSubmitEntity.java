package com.velvatra.common.bean;

/**
 * Body of POST class/audit/record.json: the class, the chosen item and its type (parentId), the
 * operator, remark, score, photo URLs (comma separated) and teacherAudit "true"/"false".
 */
public class KaoHeDetailsSubmitEntity {

    private String classId;
    private String itemId;
    private String parentId;
    private String operatorId;
    private String recordMark;
    private String score;
    private String picUrls;
    private String teacherAudit;

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public void setRecordMark(String recordMark) {
        this.recordMark = recordMark;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setPicUrls(String picUrls) {
        this.picUrls = picUrls;
    }

    public void setTeacherAudit(String teacherAudit) {
        this.teacherAudit = teacherAudit;
    }
}
