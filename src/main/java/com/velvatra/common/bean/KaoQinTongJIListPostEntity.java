/*
 * Serializable query holder with start and end times as longs and an optional ed_Name string.
 */
package com.velvatra.common.bean;

import java.io.Serializable;

public class KaoQinTongJIListPostEntity implements Serializable{

    /**
     * Nothing ties the two bounds together; a start later than the end is stored as given.
     */
    private long postStartTime;


    private long postEndTime;


    private String ed_Name;

    public KaoQinTongJIListPostEntity(long postStartTime, long postEndTime) {
        this.postStartTime = postStartTime;
        this.postEndTime = postEndTime;
    }

    /**
     * Takes ed_Name first, ahead of the times and unlike the field order; the two-argument form
     * leaves ed_Name null.
     */
    public KaoQinTongJIListPostEntity(String ed_Name, long postStartTime, long postEndTime) {
        this.postStartTime = postStartTime;
        this.postEndTime = postEndTime;
        this.ed_Name = ed_Name;
    }

    public long getPostStartTime() {
        return postStartTime;
    }

    public void setPostStartTime(long postStartTime) {
        this.postStartTime = postStartTime;
    }

    public long getPostEndTime() {
        return postEndTime;
    }

    public void setPostEndTime(long postEndTime) {
        this.postEndTime = postEndTime;
    }

    public String getEd_Name() {
        return ed_Name;
    }

    public void setEd_Name(String ed_Name) {
        this.ed_Name = ed_Name;
    }

    @Override
    public String toString() {
        // Times print as bare numbers, while ed_Name is quoted.
        return "KaoQinTongJIListPostEntity{" +
                "postStartTime=" + postStartTime +
                ", postEndTime=" + postEndTime +
                ", ed_Name='" + ed_Name + '\'' +
                '}';
    }
}
