/*
 * Describes a teacher attendance view: a group id and name, a list of Items tags and one Attn
 * block. Attn holds a current status, a list of Stat summaries and a list of CheckingInDetail
 * entries. Each Stat carries its own status, count, name and detail list. Every field in the tree
 * has a setter, so callers can build or patch it as well as fill it reflectively.
 */
package com.velvatra.common.http.attendance;

import java.io.Serializable;
import java.util.List;

public class TeacherAttendance implements Serializable {


    private String groupId;

    private String groupName;

    private List<Items> items;

    private Attn attn;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<TeacherAttendance.Items> getItems() {
        return items;
    }

    public TeacherAttendance.Attn getAttn() {
        return attn;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setItems(List<TeacherAttendance.Items> items) {
        this.items = items;
    }

    public void setAttn(TeacherAttendance.Attn attn) {
        this.attn = attn;
    }

    @Override
    public String toString() {
        // Items and Attn do not override toString, so they print as class name and hash code
        // rather than as their fields.
        return "TeacherAttendance{" +
                "groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", items=" + items +
                ", attn=" + attn +
                '}';
    }

    public static class Items implements Serializable {

        private String name;
        /**
         * Stored beside the name; this class gives the int no meaning.
         */
        private int tag;

        public int getTag() {
            return tag;
        }

        public String getName() {
            return name;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class Attn implements Serializable {

        /**
         * An int code, while Stat.status is a String.
         */
        private int currentStatus;

        /**
         * Each status is summarized here, while detail holds entries directly. Nothing here keeps
         * the Stat counts equal to the size of detail or of any detailList.
         */
        private List<Stat> stat;

        private List<CheckingInDetail> detail;

        public int getCurrentStatus() {
            return currentStatus;
        }

        public List<Stat> getStat() {
            return stat;
        }

        public List<CheckingInDetail> getDetail() {
            return detail;
        }

        public void setCurrentStatus(int currentStatus) {
            this.currentStatus = currentStatus;
        }

        public void setStat(List<TeacherAttendance.Attn.Stat> stat) {
            this.stat = stat;
        }

        public void setDetail(List<CheckingInDetail> detail) {
            this.detail = detail;
        }

        /**
         * Static nested class, so a Stat can be created without an Attn and be reassigned between
         * them.
         */
        public static class Stat implements Serializable {
            private String status;

            /**
             * Set independently of detailList, so it need not equal detailList.size().
             */
            private int count;

            private String statusName;

            private List<CheckingInDetail> detailList;

            public String getStatus() {
                return status;
            }

            public int getCount() {
                return count;
            }

            public String getStatusName() {
                return statusName;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public void setStatusName(String statusName) {
                this.statusName = statusName;
            }

            public List<CheckingInDetail> getDetailList() {
                return detailList;
            }

            public void setDetailList(List<CheckingInDetail> detailList) {
                this.detailList = detailList;
            }
        }

    }

}
