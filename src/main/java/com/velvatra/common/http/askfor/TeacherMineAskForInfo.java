/*
 * Read-only view of one teacher leave record, shaped like StudentMineAskForInfo. Its type and
 * final result are ints converted on each read into TeacherLeaveType and TeacherLeaveResultType.
 */
package com.velvatra.common.http.askfor;

import com.velvatra.common.enums.TeacherLeaveResultType;
import com.velvatra.common.enums.TeacherLeaveType;

import java.io.Serializable;

/**
 *
 * 教师假条信息
 *
 */

public class TeacherMineAskForInfo implements Serializable{

    private String startTime;
    private String endTime;
    private String duration;
    /**
     * Held as an int. getType passes it to TeacherLeaveType.valueOf on every call, so an unset
     * field passes 0.
     */
    private int type;
    private String leaveId;
    /**
     * Converted the same way by getFinalResult, here through TeacherLeaveResultType.valueOf.
     */
    private int finalResult;

    private String  endLeave;

    private String startLeave;

    public String getStartLeave() {
        return startLeave;
    }

    public String getEndLeave() {
        return endLeave;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDuration() {
        return duration;
    }

    public TeacherLeaveType getType() {
        return TeacherLeaveType.valueOf(type);
    }

    public String getLeaveId() {
        return leaveId;
    }

    public TeacherLeaveResultType getFinalResult() {
        return TeacherLeaveResultType.valueOf(finalResult);
    }

    @Override
    public String toString() {
        // Uses the MineAskForInfo label, prints type and finalResult as raw ints, and leaves out
        // startLeave and endLeave.
        return "MineAskForInfo [startTime=" + startTime + ", endTime="
                + endTime + ", duration=" + duration + ", type=" + type
                + ", leaveId=" + leaveId + ", finalResult=" + finalResult
                + "]";
    }

}
