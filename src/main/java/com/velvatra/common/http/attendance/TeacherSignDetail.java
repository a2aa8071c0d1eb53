/*
 * Gathers the data of a teacher sign detail: the Teacher profile, an AttnCfg with the day's
 * settings and AttnTimeType list, AttnRecord entries, Addresses with coordinates, a list of count
 * strings and an onlyCurrentDayApply flag. Only AttnRecord.attachStatus and the flag have setters,
 * so after filling those two alone can change through this code.
 */
package com.velvatra.common.http.attendance;

import java.io.Serializable;
import java.util.List;

public class TeacherSignDetail implements Serializable{

    private Teacher teacher;

    private AttnCfg attnCfg;

    /**
     * Read only through getCurrentCountInfo; toString leaves it out, as it does
     * onlyCurrentDayApply.
     */
    private List<String> currentCountInfo;

    private List<AttnRecord> attnRecord;

    private List<Addresses> addresses;

    @Override
    public String toString() {
        // Teacher, AttnCfg, AttnRecord and Addresses do not override toString, so each prints as
        // class name and hash code.
        return "TeacherSignDetail{" +
                "teacher=" + teacher +
                ", attnCfg=" + attnCfg +
                ", attnRecord=" + attnRecord +
                ", addresses=" + addresses +
                '}';
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public AttnCfg getAttnCfg() {
        return attnCfg;
    }

    public List<AttnRecord> getAttnRecord() {
        return attnRecord;
    }

    public List<Addresses> getAddresses() {
        return addresses;
    }

    public List<String> getCurrentCountInfo() {
        return currentCountInfo;
    }

    /**
     * Defaults to false, so isOnlyCurrentDayApply reports false until the setter is called.
     */
    private boolean onlyCurrentDayApply;

    public boolean isOnlyCurrentDayApply() {
        return onlyCurrentDayApply;
    }

    public void setOnlyCurrentDayApply(boolean onlyCurrentDayApply) {
        this.onlyCurrentDayApply = onlyCurrentDayApply;
    }

    public static class AttnRecord implements Serializable{

        /**
         * An int code, while statusName holds text; the class does not map one to the other.
         */
        private int status;

        private String statusName;

        private String address;

        /**
         * An int here, unlike the String remarkStatus in CheckingInDetail.
         */
        private int remarkStatus;

        private String remark;

        private String time;

        private int type;

        public String getAttnId() {
            return attnId;
        }

        private String attnId;

        public int getAttachStatus() {
            return attachStatus;
        }

        public void setAttachStatus(int attachStatus) {
            this.attachStatus = attachStatus;
        }

        /**
         * The only AttnRecord field with a setter, so a caller can update it on an existing
         * record.
         */
        private int attachStatus;

        public String getTime() {
            return time;
        }

        public String getAddress() {
            return address;
        }

        public String getStatusName() {
            return statusName;
        }

        public int getRemarkStatus() {
            return remarkStatus;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public String getRemark() {
            return remark;
        }

        /**
         * getImages returns this same array, so element changes by a caller show in the record.
         */
        private String[] images;

        public String[] getImages() {
            return images;
        }
    }

    public static class Teacher implements Serializable{

        private String name;

        private String deptName;

        private String photo;

        private String jobNumber;

        public String getName() {
            return name;
        }

        public String getDeptName() {
            return deptName;
        }

        public String getPhoto() {
            return photo;
        }

        public String getJobNumber() {
            return jobNumber;
        }
    }

    public static class Addresses implements Serializable{

        private String adId;

        private String address;

        /**
         * Both coordinates are kept as strings, so any numeric use needs parsing first.
         */
        private String longitude;

        private String latitude;

        public String getLatitude() {
            return latitude;
        }

        public String getAdId() {
            return adId;
        }

        public String getAddress() {
            return address;
        }

        public String getLongitude() {
            return longitude;
        }
    }

    public static class AttnCfg implements Serializable{

        private String date;

        private String weekday;

        private String amTime;

        private String pmTime;

        /**
         * An int whose unit this class does not fix.
         */
        private int radius;

        /**
         * isTime and isWorkingDay are ints rather than booleans, and this class gives their values
         * no meaning.
         */
        private int isTime;

        private int isWorkingDay;

        /**
         * Each entry pairs an int type with a time string. amTime and pmTime are separate strings
         * and are not derived from this list.
         */
        private List<AttnTimeType> attnTime;

        public String getDate() {
            return date;
        }

        public String getWeekday() {
            return weekday;
        }

        public String getAmTime() {
            return amTime;
        }

        public String getPmTime() {
            return pmTime;
        }

        public int getRadius() {
            return radius;
        }

        public int getIsTime() {
            return isTime;
        }

        public int getIsWorkingDay() {
            return isWorkingDay;
        }

        public List<AttnTimeType> getAttnTime() {
            return attnTime;
        }
    }

}
