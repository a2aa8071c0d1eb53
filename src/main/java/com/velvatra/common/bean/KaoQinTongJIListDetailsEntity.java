package com.velvatra.common.bean;

import java.io.Serializable;

/**
 * One late/early/absence/leave record in leaveAnalyse/*Details: the person, the class and its
 * times, the punch time in milliseconds (actionTimeLong), the absent length and the type.
 * status is the appeal state the appeal screen sets; xuHao is the row number the list fills in.
 */
public class KaoQinTongJIListDetailsEntity implements Serializable {

    private String id;
    private String accountName;
    private String className;
    private String classStartTime;
    private String classEndTime;
    private long actionTimeLong;
    private String absentLen;
    private String ayalyseType;
    private String status;
    private String xuHao;

    public String getId() {
        return id;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getClassName() {
        return className;
    }

    public String getClassStartTime() {
        return classStartTime;
    }

    public String getClassEndTime() {
        return classEndTime;
    }

    public long getActionTimeLong() {
        return actionTimeLong;
    }

    public String getAbsentLen() {
        return absentLen;
    }

    public String getAyalyseType() {
        return ayalyseType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getXuHao() {
        return xuHao;
    }

    public void setXuHao(String xuHao) {
        this.xuHao = xuHao;
    }
}
