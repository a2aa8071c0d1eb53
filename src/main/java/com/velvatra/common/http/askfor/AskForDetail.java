/*
 * Read-only model of a student leave request's details, holding a leave record plus the list of
 * approval nodes the request has passed through. The fields are package-private and have no
 * setters, so their values come from whatever writes them directly, such as a JSON mapper. Integer
 * codes are kept as received and turned into enum values only when their getters are called.
 */
package com.velvatra.common.http.askfor;

import com.velvatra.common.enums.AskForHandleType;
import com.velvatra.common.enums.AskForLeaveType;
import com.velvatra.common.enums.AskForResultType;
import com.velvatra.common.enums.AskForTpsType;
import com.velvatra.common.enums.OutSideType;

import java.util.List;

public class AskForDetail {

    AskForInfo leaveInfo;
    List<ApprovalNode> approvalNodes;

    public List<ApprovalNode> getApprovalNodes() {
        return approvalNodes;
    }

    public AskForInfo getLeaveInfo() {
        return leaveInfo;
    }

    /**
     * The raw codes finalResult, type, isOutSchool and leaveLocation are mapped to enums on every
     * getter call. An unknown code therefore behaves however the matching enum's valueOf(int)
     * handles it.
     */
    public static class AskForInfo {

        String startTime;
        String duration;
        String endTime;
        String belongDept;
        int finalResult;
        String major;
        String reason;
        int type;
        String name;
        String attachment;
        String avatar;
        String num;
        int isOutSchool;
        int leaveLocation;

        /**
         * Two accessors cover this field: getIsOutSchool returns the raw int, and isOutSchool
         * below maps it to OutSideType.
         */
        public int getIsOutSchool() {
            return isOutSchool;
        }

        public String getAvatar() {
            return avatar;
        }

        /**
         * Returns belongDept under the name getClassName; this class has no getter called
         * getBelongDept.
         */
        public String getClassName() {
            return belongDept;
        }

        public String getDuration() {
            return duration;
        }

        public String getEndTime() {
            return endTime;
        }

        public AskForResultType getFinalResult() {
            return AskForResultType.valueOf(finalResult);
        }

        public String getMajor() {
            return major;
        }

        public String getAttachment() {
            return attachment;
        }

        public String getName() {
            return name;
        }

        public String getNum() {
            return num;
        }

        public String getReason() {
            return reason;
        }

        public String getStartTime() {
            return startTime;
        }

        public AskForLeaveType getType() {
            return AskForLeaveType.valueOf(type);
        }

        public OutSideType isOutSchool() {
            return OutSideType.valueOf(isOutSchool);
        }

        /**
         * Maps the leaveLocation code to AskForTpsType.
         */
        public AskForTpsType getTpsType(){
            return AskForTpsType.valueOf(leaveLocation);
        }

    }

    /**
     * One step in the approval chain, recording who handled it, when, with what reason, and a
     * result code that is mapped to AskForHandleType.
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

        /**
         * The lowercase u after get follows the uId field name.
         */
        public String getuId() {
            return uId;
        }

        public List<String> getApprovalUsers() {
            return approvalUsers;
        }
    }
}
