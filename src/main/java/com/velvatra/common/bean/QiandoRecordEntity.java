package com.velvatra.common.bean;

/**
 * One sign-in record (GET student/sign/): which sign-in of the day (signIndex, from 1), its date,
 * time and address, and status (0 not signed, 1 signed).
 */
public class QiandoRecordEntity {

    private Integer signIndex;
    private String date;
    private String time;
    private String address;
    private Integer status;

    public Integer getSignIndex() {
        return signIndex;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getAddress() {
        return address;
    }

    public Integer getStatus() {
        return status;
    }
}
