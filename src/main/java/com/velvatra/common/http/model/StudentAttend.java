/*
 * Holds two text rows, firstRow and secondRow, and a leaveId, all read through getters only and
 * printed by toString; nothing here links the rows to the id.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

public class StudentAttend implements Serializable {

    private String firstRow;
    private String secondRow;
    private String leaveId;

    public String getFirstRow() {
        return firstRow;
    }

    public String getSecondRow() {
        return secondRow;
    }

    public String getLeaveId() {
        return leaveId;
    }

    @Override
    public String toString() {
        return "StudentAttend{" +
                "firstRow='" + firstRow + '\'' +
                ", secondRow='" + secondRow + '\'' +
                ", leaveId='" + leaveId + '\'' +
                '}';
    }
}
