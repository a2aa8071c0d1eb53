/*
 * Read-only, serializable view of one student's detail record, combining identity, payment status,
 * class, dorm and class-teacher contact. Only getters are declared, so within this class the
 * fields are never assigned and stay null unless they are filled by other means.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 学生详细信息(欠费查看)响应数据
 */
public class StudentDetailResp implements Serializable {
    private String name;  // 姓名
    /**
     * Payment status is carried as text rather than a numeric code.
     */
    private String payStatu;  // 缴费状态
    private String className;  // 班级
    private String studentNo;  // 学号
    private String dorm;  // 宿舍号
    private String teacherName;  // 班主任
    private String teacherPhone;  // 班主任电话
    private String accountId;
    private String phone;
    private String portrait;

    public String getName() {
        return name;
    }

    public String getPayStatu() {
        return payStatu;
    }

    public String getClassName() {
        return className;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public String getDorm() {
        return dorm;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherPhone() {
        return teacherPhone;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getPhone() {
        return phone;
    }

    public String getPortrait() {
        return portrait;
    }

    @Override
    public String toString() {
        // Covers the first seven fields only; accountId, phone and portrait do not appear in the
        // output.
        return "StudentDetailResp{" +
                "name='" + name + '\'' +
                ", payStatu='" + payStatu + '\'' +
                ", className='" + className + '\'' +
                ", studentNo='" + studentNo + '\'' +
                ", dorm='" + dorm + '\'' +
                ", teacherName='" + teacherName + '\'' +
                ", teacherPhone='" + teacherPhone + '\'' +
                '}';
    }
}
