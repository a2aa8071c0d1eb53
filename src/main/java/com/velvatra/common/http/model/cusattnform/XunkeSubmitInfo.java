/*
 * Gathers eight String values, course teacher id, class id and name, section, form id, patrol form
 * data, course image and patrol address, set one by one by the caller and read back through
 * matching getters and toString. Each setter simply replaces the stored value, so a second call
 * keeps only the last value, and nothing checks for null input.
 */
package com.velvatra.common.http.model.cusattnform;

import java.io.Serializable;

public class XunkeSubmitInfo implements Serializable {
    /**
     * Fields start as null and stay null until their setter runs, so a getter called before its
     * setter returns null.
     */
    private String courseTeacherId;
    private String classId;
    private String className;
    private String section;
    private String formId;
    private String patrolFormData;
    private String courseImg;
    private String patrolAddress;//巡课地址

    public void setCourseTeacherId(String courseTeacherId) {
        this.courseTeacherId = courseTeacherId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setPatrolFormData(String patrolFormData) {
        this.patrolFormData = patrolFormData;
    }

    public String getCourseTeacherId() {
        return courseTeacherId;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getSection() {
        return section;
    }

    public String getFormId() {
        return formId;
    }

    public String getPatrolFormData() {
        return patrolFormData;
    }

    public String getCourseImg() {
        return courseImg;
    }

    public void setCourseImg(String courseImg) {
        this.courseImg = courseImg;
    }

    public String getPatrolAddress() {
        return patrolAddress;
    }

    public void setPatrolAddress(String patrolAddress) {
        this.patrolAddress = patrolAddress;
    }

    /**
     * Each value is wrapped in single quotes, so an unset field prints as 'null'; for example,
     * classId set to 7 and className never set give classId='7', className='null'.
     */
    @Override
    public String toString() {
        return "XunkeSubmitInfo{" +
                "courseTeacherId='" + courseTeacherId + '\'' +
                ", classId='" + classId + '\'' +
                ", className='" + className + '\'' +
                ", section='" + section + '\'' +
                ", formId='" + formId + '\'' +
                ", patrolFormData='" + patrolFormData + '\'' +
                ", courseImg='" + courseImg + '\'' +
                '}';
    }
}
