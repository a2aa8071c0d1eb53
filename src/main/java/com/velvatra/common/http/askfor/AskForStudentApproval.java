/*
 * Serializable model of one student leave request in an approval list, carrying the applicant,
 * timing, the current and next approvers, and a selection flag. The type and finalResult integer
 * codes are mapped to enums in their getters. Besides isChecked, which starts false, only endTime,
 * reason and approver have setters; the other fields are read-only here.
 */
package com.velvatra.common.http.askfor;

import com.velvatra.common.enums.AskForLeaveType;
import com.velvatra.common.enums.AskForResultType;
import com.velvatra.common.http.model.AskTeacherInfo;

import java.io.Serializable;
import java.util.List;

public class AskForStudentApproval implements Serializable {
    private String name;
    private String avatar;
    private String belongDept;
    private int type;
    private String leaveId;
    private String endTime;
    private String startTime;
    private String duration;
    /**
     * List of upcoming approvers, separate from the single current approver held in approver.
     */
    private List<AskTeacherInfo> nextApprover;
    private AskTeacherInfo approver;
    private String reason;
    /**
     * Selection state for the item. It starts false for each new instance and is changed through
     * setChecked.
     */
    private boolean isChecked=false;

    private int finalResult;


    public List<AskTeacherInfo> getNextApprover() {
        return nextApprover;
    }


    public String getStartTime() {
        return startTime;
    }

    public String getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBelongDept() {
        return belongDept;
    }

    /**
     * The stored int is converted on every call, so the field itself always keeps the raw code.
     */
    public AskForLeaveType getType() {
        return AskForLeaveType.valueOf(type);
    }

    public String getLeaveId() {
        return leaveId;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public AskForResultType getFinalResult() {
        return AskForResultType.valueOf(finalResult);
    }

    /**
     * Includes only identity and status fields; times, reason, approvers and isChecked are left
     * out.
     */
    @Override
    public String toString() {
        return "AskForStudentApproval{" +
                "name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", belongDept='" + belongDept + '\'' +
                ", type=" + type +
                ", leaveId='" + leaveId + '\'' +
                ", finalResult=" + finalResult +
                '}';
    }

    public AskTeacherInfo getApprover() {
        return approver;
    }

    public void setApprover(AskTeacherInfo approver) {
        this.approver = approver;
    }
}
