/*
 * Holds one student's collected registration record as a mutable, serializable bean: personal
 * details, enrolment data, guardian contact and two status codes. Most fields have a plain getter
 * and setter, but years has only a getter, and sex is set as an int while its getter returns a
 * text label. Codes such as polity, rrType and time are stored as raw ints and are not interpreted
 * here. toString builds a debug string from most fields by concatenation.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 学生信息(收集)数据
 */
public class StudentDataResp implements Serializable {
    /**
     * Account identifier kept as a string; toString prints it without the single quotes used for
     * the other text fields.
     */
    private String accountId;
    private String name;  // 姓名
    private String rxnd;  // 入学年度
    /**
     * Stored as a raw int with no range check, so any code can be held here.
     */
    private int sex;  // 性别
    /**
     * Boxed Long, so it is null when no major id has been set, unlike the int fields, which
     * default to 0.
     */
    private Long major;  // 专业
    private String majorName;  // 专业
    private String phone;  // 手机号
    private String cardId;  // 身份证号码
    private String birthday;  // 生日
    /**
     * Has no setter, so within this class the field stays null unless it is assigned by other
     * means.
     */
    private String years;  // 龄
    private String origin;  // 籍贯
    /**
     * Raw int with no conversion; an unset value reads as 0.
     */
    private int time;  // 提交时间
    private int polity;  // 政治面貌
    private String classNum;  // 班级号
    private int rrType;  // 类型
    private String lastSchool;  // 毕业(肄业)院校
    private String guardianName;  // 联系人(家长)名称
    private String relationCode;  // 联系人(家长)关系
    private String guardianCardNo;  // 联系人(家长)身份证号
    private String guardianPhone;  // 联系人(家长)手机号
    private String familyAddress;  // 通讯地址(家庭住址)
    /**
     * Because int fields default to 0, a status that was never set reads as 待汇报 here and as 未通过 in
     * reviewStatu, not as unknown.
     */
    private int reportStatu; // 汇报状态，0为待汇报 1为已汇报
    private int reviewStatu; // 汇报审核状态，0未通过  1通过 2待审核

    public String getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public String getRxnd() {
        return rxnd;
    }

    /**
     * Returns a display label instead of the stored code, so the raw int cannot be read back
     * through this getter. Example: setSex(1) then getSex() yields 男; setSex(0) or an unset field
     * yields 女, and any other value, such as 2, also yields 男. The getter returns String while
     * setSex takes int, so bean tools that pair accessors by type may not treat sex as one
     * read-write property.
     */
    public String getSex() {
        return sex == 0 ? "女" : "男";
    }

    public Long getMajor() {
        return major;
    }

    public String getPhone() {
        return phone;
    }

    public String getCardId() {
        return cardId;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getYears() {
        return years;
    }

    public String getOrigin() {
        return origin;
    }

    public int getTime() {
        return time;
    }

    public String getMajorName() {
        return majorName;
    }

    public int getPolity() {
        return polity;
    }

    public String getClassNum() {
        return classNum;
    }

    public int getRrType() {
        return rrType;
    }

    public String getLastSchool() {
        return lastSchool;
    }

    public String getGuardianName() {
        return guardianName;
    }

    public String getRelationCode() {
        return relationCode;
    }

    public String getGuardianCardNo() {
        return guardianCardNo;
    }

    public String getGuardianPhone() {
        return guardianPhone;
    }

    public String getFamilyAddress() {
        return familyAddress;
    }

    public int getReportStatu() {
        return reportStatu;
    }

    public int getReviewStatu() {
        return reviewStatu;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRxnd(String rxnd) {
        this.rxnd = rxnd;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setMajor(Long major) {
        this.major = major;
    }

    public void setMajorName(String majorName) {
        this.majorName = majorName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setPolity(int polity) {
        this.polity = polity;
    }

    public void setClassNum(String classNum) {
        this.classNum = classNum;
    }

    public void setRrType(int rrType) {
        this.rrType = rrType;
    }

    public void setLastSchool(String lastSchool) {
        this.lastSchool = lastSchool;
    }

    public void setGuardianName(String guardianName) {
        this.guardianName = guardianName;
    }

    public void setRelationCode(String relationCode) {
        this.relationCode = relationCode;
    }

    public void setGuardianCardNo(String guardianCardNo) {
        this.guardianCardNo = guardianCardNo;
    }

    public void setGuardianPhone(String guardianPhone) {
        this.guardianPhone = guardianPhone;
    }

    public void setFamilyAddress(String familyAddress) {
        this.familyAddress = familyAddress;
    }

    /**
     * Stored without any range check; values outside the commented codes pass through unchanged.
     */
    public void setReportStatu(int reportStatu) {
        this.reportStatu = reportStatu;
    }

    public void setReviewStatu(int reviewStatu) {
        this.reviewStatu = reviewStatu;
    }

    @Override
    public String toString() {
        // Prints the raw sex code rather than the label from getSex. Text fields are wrapped in
        // single quotes, except accountId and birthday, and null fields appear as the word null.
        return "StudentDataResp{" +
                "accountId=" + accountId +
                ", name='" + name + '\'' +
                ", rxnd='" + rxnd + '\'' +
                ", sex=" + sex +
                ", major=" + major +
                ", phone='" + phone + '\'' +
                ", cardId='" + cardId + '\'' +
                ", birthday=" + birthday +
                ", origin='" + origin + '\'' +
                ", time=" + time +
                ", polity=" + polity +
                ", classNum='" + classNum + '\'' +
                ", rrType=" + rrType +
                ", lastSchool='" + lastSchool + '\'' +
                ", guardianName='" + guardianName + '\'' +
                ", relationCode='" + relationCode + '\'' +
                ", guardianCardNo='" + guardianCardNo + '\'' +
                ", guardianPhone='" + guardianPhone + '\'' +
                ", familyAddress='" + familyAddress + '\'' +
                ", reportStatu=" + reportStatu +
                ", reviewStatu=" + reviewStatu +
                '}';
    }
}
