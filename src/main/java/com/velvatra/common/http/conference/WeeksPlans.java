/*
 * One booked slot in a week's plan: the day it belongs to, start and end timestamps, applicant and
 * booking id, all strings exposed read-only.
 */
package com.velvatra.common.http.conference;

import java.io.Serializable;

public class WeeksPlans implements Serializable{


    /**
     * date : 2019-07-01
     * begDate : 2019-07-11 15:30:00
     * endDate : 2019-07-11 15:33:00
     * mraId : 222
     */

    private String date;
    /**
     * Nothing here compares date with begDate or endDate, or checks that begDate comes before
     * endDate.
     */
    private String begDate;
    private String endDate;
    private String applicant;
    private String mraId;

    public String getDate() {
        return date;
    }

    public String getBegDate() {
        return begDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getApplicant() {
        return applicant;
    }

    public String getMraId() {
        return mraId;
    }

    @Override
    public String toString() {
        return "WeeksPlans{" +
                "date='" + date + '\'' +
                ", begDate='" + begDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", applicant='" + applicant + '\'' +
                ", mraId='" + mraId + '\'' +
                '}';
    }

}
