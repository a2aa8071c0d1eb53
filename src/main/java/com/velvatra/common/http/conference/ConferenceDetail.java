/*
 * Holds the detail of one room booking together with its approval trail: mraInfoDetail carries the
 * booking itself and approvalNodes holds one ApprovalNodeDto per approval step. Both top-level
 * fields are public as well as returned by getters, so callers can read them either way. Booking
 * status stays a raw int, while each node's result is turned into an AskForHandleType on every
 * call to getResult.
 */
package com.velvatra.common.http.conference;

import com.velvatra.common.enums.AskForHandleType;

import java.io.Serializable;
import java.util.List;

public class ConferenceDetail implements Serializable{


    /**
     * Booking fields are kept as plain strings; begDate and endDate are not parsed, so their
     * format is whatever the sender used.
     */
    public static class MraInfoDetail implements Serializable {
        /**
         * begDate : 2019-08-23 06:00:00
         * belongDept :
         * endDate : 2019-08-26 06:00:00
         * location :
         * remark : 空
         * roomName : 闭路询问
         * status : 1
         * theme : 闭路询问微信
         */

        private String avatar;
        private String begDate;
        private String belongDept;
        private String endDate;
        private String location;
        private String name;
        private String phone;
        private String remark;
        private String roomName;
        /**
         * Raw status code; unlike the approval result, no enum conversion is done here.
         */
        private int status;
        private String theme;

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getPhone() {
            return phone;
        }

        public String getBelongDept() {
            return belongDept;
        }

        public String getRoomName() {
            return roomName;
        }

        public String getLocation() {
            return location;
        }

        public String getBegDate() {
            return begDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getTheme() {
            return theme;
        }

        public String getRemark() {
            return remark;
        }

        public int getStatus() {
            return status;
        }


    }

    /**
     * One step of the approval chain, nested and Serializable so that a serialized
     * ConferenceDetail can carry its list of nodes.
     */
    public static class ApprovalNodeDto implements Serializable {
        /**
         * approvalTime : 2019-08-16 17:15:30
         * nodeName : 我的申请
         * reason : 222
         * result : 1
         * uId : ff
         */

        String deptName;

        /**
         * deptName is package-private, unlike the other fields, and toString leaves it out.
         */
        public String getDeptName() {
            return deptName;
        }

        private String nodeName;
        private String name;
        private String uId;
        private String approvalTime;
        private String reason;
        private int result;

        public String getNodeName() {
            return nodeName;
        }

        public String getName() {
            return name;
        }

        public String getuId() {
            return uId;
        }

        public String getApprovalTime() {
            return approvalTime;
        }

        public String getReason() {
            return reason;
        }

        /**
         * Converts the stored int on each call, so the enum is never cached and the raw value
         * stays what toString shows.
         */
        public AskForHandleType getResult() {
            return AskForHandleType.valueOf(result);
        }

        @Override
        public String toString() {
            return "ApprovalNodeDto{" +
                    "nodeName='" + nodeName + '\'' +
                    ", name='" + name + '\'' +
                    ", uId='" + uId + '\'' +
                    ", approvalTime='" + approvalTime + '\'' +
                    ", reason='" + reason + '\'' +
                    ", result=" + result +
                    '}';
        }
    }

    public MraInfoDetail mraInfoDetail;
    public List<ApprovalNodeDto> approvalNodes;

    /**
     * Returns mraInfoDetail; toString labels the same object deReInfo.
     */
    public MraInfoDetail getDeReInfo() {
        return mraInfoDetail;
    }

    public List<ApprovalNodeDto> getApprovalNodes() {
        return approvalNodes;
    }

    @Override
    public String toString() {
        return "ConferenceDetail{" +
                "deReInfo=" + mraInfoDetail +
                ", approvalNodes=" + approvalNodes +
                '}';
    }



}
