/*
 * Read-only model of a teacher leave request's details: the leave record, the chain of approval
 * nodes, and a list of attachment entries. It follows the same shape as the student detail model,
 * but uses teacher-specific enums for type and result and adds a course list to the leave record.
 * Integer codes are converted to enums only inside getters.
 */
package com.velvatra.common.http.askfor;

import com.velvatra.common.enums.AskForHandleType;
import com.velvatra.common.enums.TeacherLeaveResultType;
import com.velvatra.common.enums.TeacherLeaveType;

import java.util.List;

public class AskForTeacherDetail {

    AskForInfo leaveInfo;
    List<ApprovalNode> approvalNodes;
    /**
     * Attachments are held here as a list of DpAttachmentDto objects, separate from the single
     * attachment string in AskForInfo.
     */
    private List<DpAttachmentDto> attachments;

    public List<DpAttachmentDto> getAttachments() {
        return attachments;
    }

    public List<ApprovalNode> getApprovalNodes() {
        return approvalNodes;
    }

    public AskForInfo getLeaveInfo() {
        return leaveInfo;
    }

    /**
     * Unlike the student leave record, this one carries courses and has no major, out-of-school or
     * location codes.
     */
    public static class AskForInfo {

        String startTime;
        String duration;
        String endTime;
        String belongDept;
        List<CourseInfo> courses;
        int finalResult;
        String reason;
        int type;
        String name;
        String attachment;
        String avatar;
        String num;

        public String getAttachment() {
            return attachment;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getDuration() {
            return duration;
        }

        public String getEndTime() {
            return endTime;
        }

        /**
         * Both code-to-enum getters in this record use the TeacherLeave enums rather than the
         * AskFor ones.
         */
        public TeacherLeaveResultType getFinalResult() {
            return TeacherLeaveResultType.valueOf(finalResult);
        }

        public String getName() {
            return name;
        }

        public String getNum() {
            return num;
        }

        public String getBelongDept() {
            return belongDept;
        }


        public String getReason() {
            return reason;
        }

        public String getStartTime() {
            return startTime;
        }

        public TeacherLeaveType getType() {
            return TeacherLeaveType.valueOf(type);
        }

        public List<CourseInfo> getCourses() {
            return courses;
        }


    }

    /**
     * Same fields as the student detail approval node; result maps to AskForHandleType.
     */
    public static class ApprovalNode {

        String approvalTime;
        String nodeName;
        String reason;
        String uId;
        String name;
        String deptName;
        int result;
        List<String> approvalUsers;

        public String getDeptName() {
            return deptName;
        }

        public String getApprovalTime() {
            return approvalTime;
        }

        public String getName() {
            return name;
        }

        public String getNodeName() {
            return nodeName;
        }

        public String getReason() {
            return reason;
        }

        public AskForHandleType getResult() {
            return AskForHandleType.valueOf(result);
        }

        public String getuId() {
            return uId;
        }

        public List<String> getApprovalUsers() {
            return approvalUsers;
        }
    }

    /**
     * Holds one attachment URL. The no-argument constructor allows the object to be created before
     * the URL is known, with setAttachermentUrl filling it in later.
     */
    public static class DpAttachmentDto {
        private String attachermentUrl;
        public DpAttachmentDto(String attachermentUrl){
            this.attachermentUrl=attachermentUrl;
        }
        public DpAttachmentDto(){
        }

        public String getAttachermentUrl() {
            return attachermentUrl;
        }

        public void setAttachermentUrl(String attachermentUrl) {
            this.attachermentUrl = attachermentUrl;
        }
    }

}
