/*
 * Holds a detailed record joining a student (id, name, phone, class, studentIm), a teacher (id,
 * name, photo, phone, teacherIm), a company and post (ids, names, address, pay, job content and
 * welfare), start and end times and two status strings, all exposed through getters.
 */
package com.velvatra.common.http.model.dgsx;

import java.io.Serializable;

public class MyDgDetailInfo implements Serializable {

    private String address;
    private String companyId;
    private String companyName;
    private String companyPostName;
    /**
     * startTime and endTime are plain Strings, so no order between them is enforced here and
     * either one can be null.
     */
    private String endTime;
    private String id;
    private String jobContent;
    private String jobWelfare;
    /**
     * Read through getCompanyPostId, not a getter named getPostId, the same mapping used in
     * MyDgItemInfo and DgSginInfo.
     */
    private String postId;
    private String postPay;
    /**
     * practiceStatus and status are separate Strings; no code here links them, so each must be
     * read from its own getter.
     */
    private String practiceStatus;
    private String startTime;
    private String status;
    private String studentId;
    private String studentName;
    private String studentPhone;
    private String teacherId;
    private String teacherName;
    private String teacherPhoto;
    private String teacherIm;

    private String teacherPhone;
    private String studentIm;
    private String className;

    public String getClassName() {
        return className;
    }

    public String getStudentIm() {
        return studentIm;
    }

    public String getTeacherPhone() {
        return teacherPhone;
    }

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

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getJobContent() {
        return jobContent;
    }

    public String getJobWelfare() {
        return jobWelfare;
    }

    public String getPostPay() {
        return postPay;
    }

    public String getPracticeStatus() {
        return practiceStatus;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getStudentPhone() {
        return studentPhone;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherPhoto() {
        return teacherPhoto;
    }

    public String getTeacherIm() {
        return teacherIm;
    }
}
