/*
 * One summary row of a leave request: who asked, their photo and class, and the leave id. The
 * leave type and final result are kept as ints and mapped to AskForLeaveType and AskForResultType
 * only inside the getters.
 */
package com.velvatra.common.http.model;

import com.velvatra.common.enums.AskForLeaveType;
import com.velvatra.common.enums.AskForResultType;

import java.io.Serializable;

public class AskForRecordInfo implements Serializable {

    private String name;               //name
    private String avatar;             // photo url
    private String className;          // class name
    private int type;                // ask for leave type
    private String leaveId;          // leave id
    private int finalResult;         // final result

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getClassName() {
        return className;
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
        // Prints type and finalResult as raw ints, which are the values to compare with the enum
        // codes when reading this output.
        return "AskForRecordInfo [name=" + name + ", avatar=" + avatar + ", className=" + className + ", type=" + type
                + ", leaveId=" + leaveId + ", finalResult=" + finalResult + "]";
    }

}
