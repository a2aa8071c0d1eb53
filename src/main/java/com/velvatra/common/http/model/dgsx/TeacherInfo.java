/*
 * One class carries two shapes of data. The teacher fields describe a supervising teacher.
 * userName, userPhoto, content and createTime describe one evaluation of a report. A single
 * instance usually has only one of these groups filled.
 */
package com.velvatra.common.http.model.dgsx;

import java.io.Serializable;

/**
 * 实习指导老师，或老师对一份报告的评价（getTeacherPJList）。
 */
public class TeacherInfo implements Serializable {

    /**
     * The teacher's id and phone have setters but no getters here, so they can be set locally but
     * are not read back through this class.
     */
    private String teacherId;
    private String teacherName;
    private String teacherPhone;
    private String teacherIm;
    /**
     * The evaluation group: who wrote the evaluation, their photo, the text and when it was
     * written.
     */
    private String userName;
    private String userPhoto;
    private String content;
    private String createTime;

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setTeacherPhone(String teacherPhone) {
        this.teacherPhone = teacherPhone;
    }

    public String getTeacherIm() {
        return teacherIm;
    }

    public void setTeacherIm(String teacherIm) {
        this.teacherIm = teacherIm;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
