/*
 * Read-only view of one leave record: start and end times, the duration and two leave dates as
 * strings, plus a type and a final result. Those two are stored as ints and converted on each read
 * into AskForLeaveType and AskForResultType.
 */
package com.velvatra.common.http.askfor;

import com.velvatra.common.enums.AskForLeaveType;
import com.velvatra.common.enums.AskForResultType;

import java.io.Serializable;

/**
 *
 * 学生假条信息
 *
 */

public class StudentMineAskForInfo implements Serializable{

    private String startTime;
    private String endTime;
    private String duration;
    /**
     * Held as an int. getType passes it to AskForLeaveType.valueOf on every call, so an unset
     * field passes 0.
     */
    private int type;
    private String leaveId;
    /**
     * Converted the same way by getFinalResult, here through AskForResultType.valueOf.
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

    public AskForLeaveType getType() {
        return AskForLeaveType.valueOf(type);
    }

    public String getLeaveId() {
        return leaveId;
    }

    public AskForResultType getFinalResult() {
        return AskForResultType.valueOf(finalResult);
    }

    @Override
    public String toString() {
        // Labels itself MineAskForInfo, prints type and finalResult as raw ints, and leaves out
        // startLeave and endLeave.
        return "MineAskForInfo [startTime=" + startTime + ", endTime="
                + endTime + ", duration=" + duration + ", type=" + type
                + ", leaveId=" + leaveId + ", finalResult=" + finalResult
                + "]";
    }

}
