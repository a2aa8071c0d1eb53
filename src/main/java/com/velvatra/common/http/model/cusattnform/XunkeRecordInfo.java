/*
 * Carries one record: the class id and name, the course teacher and the patrol teacher (each with
 * id, name and photo), form id, form data and form extension, patrol date and time, section,
 * course image and patrol address. Most fields are read through getters only, while the course
 * image and patrol address can also be replaced.
 */
package com.velvatra.common.http.model.cusattnform;

import java.io.Serializable;

public class XunkeRecordInfo implements Serializable {

    /**
     * Every field is a String, so a value that was never filled reads back as null, not as an
     * empty string.
     */
    private String classId;
    private String className;
    private String courseTeacherId;
    private String courseTeacherName;
    private String courseTeacherPhoto;
    private String formData;
    private String formExt;
    private String formId;
    private String patrolDate;
    private String patrolTeacherId;
    private String patrolTeacherName;
    private String patrolTeacherPhoto;
    private String patrolTime;
    private String section;
    private String courseImg;
    private String patrolAddress;

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getCourseTeacherId() {
        return courseTeacherId;
    }

    public String getCourseTeacherName() {
        return courseTeacherName;
    }

    public String getCourseTeacherPhoto() {
        return courseTeacherPhoto;
    }

    public String getFormData() {
        return formData;
    }

    public String getFormExt() {
        return formExt;
    }

    public String getFormId() {
        return formId;
    }

    public String getPatrolDate() {
        return patrolDate;
    }

    public String getPatrolTeacherId() {
        return patrolTeacherId;
    }

    public String getPatrolTeacherName() {
        return patrolTeacherName;
    }

    public String getPatrolTeacherPhoto() {
        return patrolTeacherPhoto;
    }

    public String getPatrolTime() {
        return patrolTime;
    }

    public String getSection() {
        return section;
    }

    public String getCourseImg() {
        return courseImg;
    }

    /**
     * courseImg and patrolAddress are the only fields with setters; no method in this class
     * assigns any of the other fields.
     */
    public void setCourseImg(String courseImg) {
        this.courseImg = courseImg;
    }

    public String getPatrolAddress() {
        return patrolAddress;
    }

    public void setPatrolAddress(String patrolAddress) {
        this.patrolAddress = patrolAddress;
    }
}
