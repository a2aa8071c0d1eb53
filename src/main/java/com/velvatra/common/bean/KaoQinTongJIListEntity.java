package com.velvatra.common.bean;

import java.io.Serializable;

/**
 * One person's leave/attendance counts in leaveAnalyse/*Statistic: late, early, absence and
 * leave counts as text. Passed to the detail screen as an extra.
 */
public class KaoQinTongJIListEntity implements Serializable {

    private String accountId;
    private String accountName;
    private String groupClassName;
    private String lateCount;
    private String earlyCount;
    private String absenseCount;
    private String leaveCount;

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getGroupClassName() {
        return groupClassName;
    }

    public String getLateCount() {
        return lateCount;
    }

    public String getEarlyCount() {
        return earlyCount;
    }

    public String getAbsenseCount() {
        return absenseCount;
    }

    public String getLeaveCount() {
        return leaveCount;
    }
}
