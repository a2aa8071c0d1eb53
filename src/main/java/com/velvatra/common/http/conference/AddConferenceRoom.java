/*
 * Carries a room booking request: room id, start and end time strings, theme and remark are set
 * one by one, and the class has no getters, so nothing here reads them back or checks them.
 */
package com.velvatra.common.http.conference;

import java.io.Serializable;

public class AddConferenceRoom implements Serializable{
    /**
     * Boxed Long, so it stays null until setMrId runs.
     */
    private Long mrId;

    private String begDate;

    private String endDate;

    private String theme;

    private String remark;

    public void setMrId(Long mrId) {
        this.mrId = mrId;
    }

    public void setBegDate(String begDate) {
        this.begDate = begDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
