/*
 * Builds the body of a teacher leave request: type codes, a reason, start and end dates, the
 * affected courses as CourseInfo entries, attachments as DpATT entries and an approver id. Every
 * field has a setter and a getter, so callers fill the request step by step. Nothing here checks
 * that fields are set, that the dates are in order or that the lists are non-null. toString
 * includes both lists, which print through CourseInfo.toString and DpATT.toString.
 */
package com.velvatra.common.http.askfor;

import java.util.List;

/**
 * 教师请假申请请求数据
 *
 */

public class TeacherLeaveApplyReq {

    /**
     * A plain int code with no enum conversion, unlike the getType methods of the read-only leave
     * records.
     */
    private int type;

    private int lectureType;

    private String leaveReason;

    private String startLeaveDate;

    private String endLeaveDate;

    /**
     * The setter keeps the list reference it is given, so later changes to that list show up in
     * this request.
     */
    private List<CourseInfo> coursesInfo;

    /**
     * Held by reference in the same way as coursesInfo; it is null until setAttachmentList is
     * called.
     */
    private List<DpATT> attachmentList;


    /**
     * Stays null until setApproverId is called; toString then shows it as 'null' between the
     * quotes.
     */
    private String approverId;

    public List<DpATT> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<DpATT> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public String getApproverId() {
        return approverId;
    }

    public void setApproverId(String approverId) {
        this.approverId = approverId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLeaveReason() {
        return leaveReason;
    }

    public void setLeaveReason(String leaveReason) {
        this.leaveReason = leaveReason;
    }

    public String getStartLeaveDate() {
        return startLeaveDate;
    }

    public void setStartLeaveDate(String startLeaveDate) {
        this.startLeaveDate = startLeaveDate;
    }

    public String getEndLeaveDate() {
        return endLeaveDate;
    }

    public void setEndLeaveDate(String endLeaveDate) {
        this.endLeaveDate = endLeaveDate;
    }

    public List<CourseInfo> getCoursesInfo() {
        return coursesInfo;
    }

    public void setCoursesInfo(List<CourseInfo> coursesInfo) {
        this.coursesInfo = coursesInfo;
    }

    public int getLectureType() {
        return lectureType;
    }

    public void setLectureType(int lectureType) {
        this.lectureType = lectureType;
    }

    @Override
    public String toString() {
        return "TeacherLeaveApplyReq{" +
                "type=" + type +
                ", lectureType=" + lectureType +
                ", leaveReason='" + leaveReason + '\'' +
                ", startLeaveDate='" + startLeaveDate + '\'' +
                ", endLeaveDate='" + endLeaveDate + '\'' +
                ", coursesInfo=" + coursesInfo +
                ", attachmentList=" + attachmentList +
                ", approverId='" + approverId + '\'' +
                '}';
    }


   /**
    * Static nested class describing one attachment by url, name and size. It can be created
    * without an enclosing request and does not implement Serializable.
    */
   public static class DpATT{

        private String attachermentUrl;

        private String attachermentName;

        /**
         * Kept as a long, so sizes above Integer.MAX_VALUE fit; this class does not fix the unit.
         */
        private long attachermentSize;

       public String getAttachermentUrl() {
           return attachermentUrl;
       }

       public void setAttachermentUrl(String attachermentUrl) {
           this.attachermentUrl = attachermentUrl;
       }

       public String getAttachermentName() {
           return attachermentName;
       }

       public void setAttachermentName(String attachermentName) {
           this.attachermentName = attachermentName;
       }

       public long getAttachermentSize() {
           return attachermentSize;
       }

       public void setAttachermentSize(long attachermentSize) {
           this.attachermentSize = attachermentSize;
       }

       @Override
       public String toString() {
           return "DpATT{" +
                   "attachermentUrl='" + attachermentUrl + '\'' +
                   ", attachermentName='" + attachermentName + '\'' +
                   ", attachermentSize=" + attachermentSize +
                   '}';
       }
   }
}
