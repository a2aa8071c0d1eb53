/*
 * Describes one attendance check entry: address, images, remark and its status, time, type, leave
 * id, date, weekday and status name. Only the last four fields have setters, so callers can fill
 * those after creation. The rest stay as filled reflectively, or at null and 0.
 * TeacherAttendance.Attn and its Stat entries hold lists of these objects.
 */
package com.velvatra.common.http.attendance;

import java.io.Serializable;

public class CheckingInDetail implements Serializable {

    private String address;
    /**
     * getImages returns this same array, so element changes a caller makes show in this object.
     */
    private String[] images;
    private String remark;
    /**
     * A String here, while TeacherSignDetail.AttnRecord keeps its remarkStatus as an int.
     */
    private String remarkStatus;
    private String time;
    private int type;
    private String leaveId;
    private String date;
    private String weekday;
    private String statusName;

    public String getAddress() {
        return address;
    }

    public String[] getImages() {
        return images;
    }

    public String getRemark() {
        return remark;
    }

    public String getRemarkStatus() {
        return remarkStatus;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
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

    public void setLeaveId(String leaveId) {
        this.leaveId = leaveId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }
}
