/*
 * Summarises a group with its id, name, member count and a list of members, while GroupUserInfo
 * holds each member's name, phone, ids, photo, sex code, leader flag and read status. Both classes
 * implement Serializable, so the nested member list and its elements can be serialized together
 * with the group.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;
import java.util.List;

public class GroupSimpleInfo implements Serializable {

    private String groupId;
    private String name;
    /**
     * peopleNum is stored separately from groupUserInfo and is not derived from the size of that
     * list, so the two can disagree.
     */
    private int peopleNum;
    private List<GroupUserInfo> groupUserInfo;

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public int getPeopleNum() {
        return peopleNum;
    }

    public List<GroupUserInfo> getGroupUserInfo() {
        return groupUserInfo;
    }

    public void setGroupUserInfo(List<GroupUserInfo> groupUserInfo) {
        this.groupUserInfo = groupUserInfo;
    }

    /**
     * Omits groupUserInfo, so member details do not appear in the printed form.
     */
    @Override
    public String toString() {
        return "NewGroupSimpleInfo{" +
                "groupId='" + groupId + '\'' +
                ", name='" + name + '\'' +
                ", peopleNum=" + peopleNum +
                '}';
    }

    public static class GroupUserInfo implements Serializable {
        private String name;
        private String phone;
        private String imId;
        private String photo;
        private String accountId;
        private boolean readStatus;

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
         * Maps the stored int to a label: 0 gives "女", and every other value, including any
         * unexpected code, gives "男".
         */
        public String getSex() {
            return sex == 0 ? "女" : "男";
        }

        public boolean isLeader() {
            return leader;
        }

        public boolean isReadStatus() {
            return readStatus;
        }

        public void setReadStatus(boolean readStatus) {
            this.readStatus = readStatus;
        }

        /**
         * Declared between methods, but like leader below it is an ordinary instance field with
         * default 0, which getSex turns into "女" when it is never set.
         */
        private int sex;

        public void setLeader(boolean leader) {
            this.leader = leader;
        }

        private boolean leader;

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        /**
         * Leaves out readStatus, so two members that differ only in read status print the same.
         */
        @Override
        public String toString() {
            return "GroupUserInfo{" +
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
