/*
 * Holds start and end times, a section id, name and number, a time slot number and a jieci string
 * for one record, with getters, a setter for jieci and a clone method.
 */
package com.velvatra.common.http.model.cusattnform;

import java.io.Serializable;

public class JieciInfo implements Serializable, Cloneable {
    private String endTime;
    private String jieci;
    private String sectionId;
    private String sectionName;
    private int sectionNo;
    private String startTime;
    private int timeSlot;

    public String getSectionName() {
        return sectionName;
    }

    public void setJieci(String jieci) {
        this.jieci = jieci;
    }

    /**
     * Every field is a String or an int, so the field-by-field copy from Object.clone is fully
     * independent of the original, and setJieci on the copy leaves the source unchanged.
     */
    @Override
    public JieciInfo clone() {
        JieciInfo o = null;
        try {
            o = (JieciInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    public String getSectionId() {
        return sectionId;
    }

    public int getTimeSlot() {
        return timeSlot;
    }

    public int getSectionNo() {
        return sectionNo;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getJieci() {
        return jieci;
    }
}
