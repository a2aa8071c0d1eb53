/*
 * Collects one student's record: account, name, rxnd, sex, major id and name, phone, card id,
 * birthday, origin and time. It also holds polity, class number, rrType, last school, the
 * guardian's name, relation code, card number and phone, the family address, years and two status
 * ints. Every field has a getter and a setter, so callers can fill it in any order before it is
 * sent. Only sex differs: it is stored and set as an int but read back as a text label.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

public class StudentDataReq implements Serializable {

    private String accountId;
    private String name;
    private String rxnd;
    /**
     * Stored as an int and set with setSex(int), but getSex returns a String label, so a value
     * cannot be copied between instances with setSex(other.getSex()).
     */
    private int sex;
    /**
     * A boxed Long, so it is null until set, unlike the int fields, which read 0. majorName is a
     * separate String that setMajor does not update.
     */
    private Long major;
    private String phone;
    private String cardId;
    private String birthday;
    private String origin;
    /**
     * time, polity and rrType are plain ints that read 0 until set; the class puts no range on
     * them.
     */
    private int time;
    private int polity;
    private String classNum;
    private int rrType;
    private String lastSchool;
    private String guardianName;
    private String relationCode;
    private String guardianCardNo;
    private String guardianPhone;
    private String familyAddress;
    /**
     * reportStatu and reviewStatu are independent ints with no check between them, so any pair of
     * values can be set.
     */
    private int reportStatu;
    private int reviewStatu;
    /**
     * Kept as a String, not a number, and changed only through setYears.
     */
    private String years;
    private String majorName;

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
     * Returns "女" for 0 and "男" for any other value, so 1 and 2 both read as "男" and an unset
     * field reads as "女".
     */
    public String getSex() {
        return sex == 0 ? "女" : "男";
    }

    /**
     * Can return null, since major is a Long with no initial value.
     */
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

    /**
     * Accepts any int with no check; only 0 is read back as "女" by getSex.
     */
    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Passing null clears the major; majorName is left as it was.
     */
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

    public void setReportStatu(int reportStatu) {
        this.reportStatu = reportStatu;
    }

    public void setReviewStatu(int reviewStatu) {
        this.reviewStatu = reviewStatu;
    }

    public String getYears() {
        return years;
    }

    public void setYears(String years) {
        this.years = years;
    }

    /**
     * Prints sex and major as raw values, not the label from getSex.
     */
    @Override
    public String toString() {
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
