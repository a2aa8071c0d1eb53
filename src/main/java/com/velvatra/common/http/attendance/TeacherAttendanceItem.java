/*
 * Carries the same string fields as TeacherAttendanceCensus, plus a list of LeaveInfo records in
 * place of an items list. All of it is read-only through getters. Nothing here creates objects or
 * assigns fields, so values arrive reflectively or stay null.
 */
package com.velvatra.common.http.attendance;

import java.io.Serializable;
import java.util.List;

public class TeacherAttendanceItem implements Serializable {

    /**
     * Has no setter, and the getter returns the stored list itself, so changes a caller makes to
     * it show here.
     */
    private List<LeaveInfo> leaveInfo;

    private String status;

    /**
     * A String, matching TeacherAttendanceCensus.count.
     */
    private String count;

    private String leaveId;

    private String date;

    private String weekday;

    private String statusName;

    private String photo;

    private String name;

    private String teacherId;

    public List<LeaveInfo> getLeaveInfo() {
        return leaveInfo;
    }

    public String getStatus() {
        return status;
    }

    public String getCount() {
        return count;
    }

    public String getLeaveId() {
        return leaveId;
    }

    public String getDate() {
        return date;
    }

    public String getWeekday() {
        return weekday;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public String getTeacherId() {
        return teacherId;
    }

    @Override
    public String toString() {
        // Uses the TeacherAttendanceCensus label and layout and leaves out leaveInfo, so its
        // output reads the same as a census row.
        return "TeacherAttendanceCensus{" +
                "status='" + status + '\'' +
                ", count=" + count +
                ", leaveId='" + leaveId + '\'' +
                ", date='" + date + '\'' +
                ", weekday='" + weekday + '\'' +
                ", statusName='" + statusName + '\'' +
                ", photo='" + photo + '\'' +
                ", name='" + name + '\'' +
                ", teacherId='" + teacherId + '\'' +
                '}';
    }

    /**
     * Inner, not static: a LeaveInfo can only be created through an enclosing
     * TeacherAttendanceItem and keeps a reference to it. It implements Serializable.
     */
    public class LeaveInfo implements Serializable {

        /**
         * The start, end and leave times are all strings, with no parsing and no check that
         * startTime comes before endTime.
         */
        private String endTime;

        /**
         * Stored apart from the outer leaveId; nothing here ties the two values together.
         */
        private String leaveId;

        private String leaveTime;

        private String startTime;

        public String getEndTime() {
            return endTime;
        }

        public String getLeaveId() {
            return leaveId;
        }

        public String getLeaveTime() {
            return leaveTime;
        }

        public String getStartTime() {
            return startTime;
        }
    }
}
