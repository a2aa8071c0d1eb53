/*
 * Attendance for one time slot: the slot number and name, the sections within it, and four string
 * lists for absence, leave, late and leaveEarly. Each SectionDto gives a section's id, its key and
 * a current value. All fields are read through getters only.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;
import java.util.List;

public class AttendanceDto implements Serializable{

    /**
     * timeSlot : 0
     * timeSlotName : 上午
     * sections : [{"current":0,"sectionId":"7732c13c-046b-4bcf-b1bc-1f2c9ee871c5","sectionKey":1},{"current":0,"sectionId":"4a2d1b40-6cd4-4ba8-8067-e68180ca6d03","sectionKey":2}]
     * absence : []
     * leave : []
     * late : []
     * leaveEarly : []
     */

    private int timeSlot;
    private String timeSlotName;
    /**
     * The sample shows one SectionDto per section, with sectionKey counting 1, 2 in order.
     */
    private List<SectionDto> sections;
    /**
     * Empty in the sample; with no initializer, each of these lists is null until assigned, so
     * check before calling size().
     */
    private List<String> absence;
    private List<String> leave;
    private List<String> late;
    private List<String> leaveEarly;

    public int getTimeSlot() {
        return timeSlot;
    }

    public String getTimeSlotName() {
        return timeSlotName;
    }

    public List<SectionDto> getSections() {
        return sections;
    }

    public List<String> getAbsence() {
        return absence;
    }

    public List<String> getLeave() {
        return leave;
    }

    public List<String>getLate() {
        return late;
    }

    public List<String> getLeaveEarly() {
        return leaveEarly;
    }

    @Override
    public String toString() {
        return "AttendanceDto{" +
                "timeSlot=" + timeSlot +
                ", timeSlotName='" + timeSlotName + '\'' +
                ", sections=" + sections +
                ", absence=" + absence +
                ", leave=" + leave +
                ", late=" + late +
                ", leaveEarly=" + leaveEarly +
                '}';
    }

    /**
     * Nested and Serializable so that the sections list can be serialized with the outer object.
     */
    public static class SectionDto implements Serializable{
        /**
         * current : 0
         * sectionId : 7732c13c-046b-4bcf-b1bc-1f2c9ee871c5
         * sectionKey : 1
         */

        private int current;
        private String sectionId;
        private int  sectionKey;

        public int getCurrent() {
            return current;
        }


        public String getSectionId() {
            return sectionId;
        }

        public int getSectionKey() {
            return sectionKey;
        }


    }


}
