/*
 * Plain member record. Every field has a setter, every field except readStatus has a getter, and
 * toString prints six of the eight fields.
 */
package com.velvatra.common.bean;

import java.io.Serializable;

/**
 * A member of a department in groups/org/users (NewGroupSimpleInfo.groupUserInfo). Unlike
 * http.model.GroupSimpleInfo.GroupUserInfo, sex stays the int code (1 男) and every field can be
 * set, since SelectDepartmentTeacherActivity copies LinkManData rows into it.
 */
public class GroupUserInfo implements Serializable {

    private String name;
    private String phone;
    private String imId;
    private String photo;
    private String accountId;
    /**
     * Holds the server's int code as is; it stays 0 when never set.
     */
    private int sex;
    /**
     * false unless the server or setLeader sets it.
     */
    private boolean leader;
    /**
     * Can be written through this class but not read back, and toString leaves it out.
     */
    private boolean readStatus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public boolean isLeader() {
        return leader;
    }

    public void setLeader(boolean leader) {
        this.leader = leader;
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

    @Override
    public String toString() {
        // photo and readStatus are not printed, so two members that differ only in those fields
        // produce the same text.
        return "GroupUserInfo{" +
                "name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", imId='" + imId + '\'' +
                ", accountId='" + accountId + '\'' +
                ", sex=" + sex +
                ", leader=" + leader +
                '}';
    }
}
