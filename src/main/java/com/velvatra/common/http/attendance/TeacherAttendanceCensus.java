/*
 * Read-only row of a teacher attendance summary: status, count, leave id, date, weekday, status
 * name, photo, name and teacher id as strings, plus a list of TeacherAttendanceItem entries. Only
 * items has a setter, so a caller can attach the item list after the other fields are filled.
 */
package com.velvatra.common.http.attendance;

import java.io.Serializable;
import java.util.List;

public class TeacherAttendanceCensus implements Serializable {

    private List<TeacherAttendanceItem> items;

    private String status;

    /**
     * Kept as a String, unlike the int counts in TeacherAttendance.Attn.Stat, so any arithmetic
     * needs parsing first.
     */
    private String count;

    private String leaveId;

    private String date;

    private String weekday;

    private String statusName;

    private String photo;

    private String name;

    private String teacherId;

    public List<TeacherAttendanceItem> getItems() {
        return items;
    }

    public void setItems(List<TeacherAttendanceItem> items) {
        this.items = items;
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
        // Prints every string field but leaves out the items list.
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
}
