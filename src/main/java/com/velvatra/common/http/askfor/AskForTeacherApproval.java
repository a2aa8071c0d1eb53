/*
 * Serializable summary of one teacher leave request for list display: applicant name, avatar,
 * department, start time, duration and id, with the type and final result stored as integer codes.
 * The getters map those codes to TeacherLeaveType and TeacherLeaveResultType on each call. The
 * class has no setters.
 */
package com.velvatra.common.http.askfor;

import com.velvatra.common.enums.TeacherLeaveResultType;
import com.velvatra.common.enums.TeacherLeaveType;

import java.io.Serializable;

public class AskForTeacherApproval implements Serializable {
    private String name;
    private String avatar;
    private String belongDept;
    private int type;
    private String leaveId;
    private String startTime;
    private String duration;

    private int finalResult;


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
     * Maps the raw type code on each call; the stored value stays an int.
     */
    public TeacherLeaveType getType() {
        return TeacherLeaveType.valueOf(type);
    }

    public String getLeaveId() {
        return leaveId;
    }

    public TeacherLeaveResultType getFinalResult() {
        return TeacherLeaveResultType.valueOf(finalResult);
    }

    /**
     * Prints type and finalResult as raw integers rather than their enum names.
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
}
