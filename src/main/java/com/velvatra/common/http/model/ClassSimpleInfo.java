/*
 * Describes a class by id, name and head count, plus two settable lists of GroupUserInfo members:
 * groupUserInfo and students. Getters use group-style names: getGroupId returns classId, getName
 * returns className and getPeopleNum returns num, and toString uses the same group labels.
 * GroupUserInfo holds a member's contact data, an int sex and a leader flag.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;
import java.util.List;

public class ClassSimpleInfo implements Serializable{
    /**
     * classId : 942764640154812562
     * className : 高二三班
     * num : 59
     */

    private String classId;
    private String className;
    private int num;
    private List<GroupUserInfo> groupUserInfo;
    /**
     * Same element type as groupUserInfo but a separate list; setting one does not touch the
     * other.
     */
    private List<GroupUserInfo> students;
    public List<GroupUserInfo> getGroupUserInfo() {
        return groupUserInfo;
    }

    public void setGroupUserInfo(List<GroupUserInfo> groupUserInfo) {
        this.groupUserInfo = groupUserInfo;
    }

    public List<GroupUserInfo> getStudents() {
        return students;
    }

    public void setStudents(List<GroupUserInfo> students) {
        this.students = students;
    }

    public String getGroupId() {
        return classId;
    }

    public String getName() {
        return className;
    }

    public int getPeopleNum() {
        return num;
    }
    @Override
    public String toString() {
        return "NewGroupSimpleInfo{" +
                "groupId='" + classId + '\'' +
                ", name='" + className + '\'' +
                ", peopleNum=" + num +
                '}';
    }

    public static class GroupUserInfo implements  Serializable{

        private String name;
        private String phone;
        private String imId;
        private String photo;
        private String accountId;
        private int sex;
        private boolean leader;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getImId() {
            return imId;
        }

        public String getPhoto() {
            return photo;
        }

        public String getAccountId() {
            return accountId;
        }

        /**
         * Turns the int into one of two fixed labels: the first for 0 and the second for any other
         * value, so 1 and 2 alike get the second.
         */
        public String getSex() {
            return sex == 0 ? "女" : "男";
        }

        public boolean isLeader() {
            return leader;
        }

        @Override
        public String toString() {
            // Prints sex as the raw int, not the label from getSex.
            return "LinkManData{" +
                    "name='" + name + '\'' +
                    ", phone='" + phone + '\'' +
                    ", imId='" + imId + '\'' +
                    ", photo='" + photo + '\'' +
                    ", accountId='" + accountId + '\'' +
                    ", sex=" + sex +
                    ", leader=" + leader +
                    '}';
        }
    }


}
