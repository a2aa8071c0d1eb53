/*
 * Holds the full view of one leave request under approval: flow lists the NodeStep entries,
 * leaveInfo carries the request itself, approvaldetailInfo holds one HandleStateInfo per handled
 * step, and curIdx with finalResult give the progress and outcome. AskForInfo and HandleStateInfo
 * both extend AskForType, so each also carries a nodeType. Int codes are kept raw and turned into
 * enums only inside getters: AskForResultType for the outcome, AskForLeaveType for the leave type
 * and AskForHandleType for each step's result.
 */
package com.velvatra.common.http.model;

import com.velvatra.common.enums.AskForHandleType;
import com.velvatra.common.enums.AskForLeaveType;
import com.velvatra.common.enums.AskForResultType;

import java.io.Serializable;
import java.util.List;

public class AskForHandleDetail implements Serializable {

    private List<NodeStep> flow;
    private AskForInfo leaveInfo;
    private List<HandleStateInfo> approvaldetailInfo;
    /**
     * Kept as a plain int with no enum or bounds check; the sample value is -1, and if it is never
     * set it stays 0.
     */
    private int curIdx; //: -1,
    private int finalResult; //: 1


    public List<NodeStep> getFlow() {
        return flow;
    }

    public AskForInfo getLeaveInfo() {
        return leaveInfo;
    }

    public List<HandleStateInfo> getApprovaldetailInfo() {
        return approvaldetailInfo;
    }

    public int getCurIdx() {
        return curIdx;
    }

    /**
     * Maps the stored code anew on each call; toString still prints the raw int.
     */
    public AskForResultType getFinalResult() {
        return AskForResultType.valueOf(finalResult);
    }

    @Override
    public String toString() {
        return "AskForHandleDetail [flow=" + flow + ", leaveInfo=" + leaveInfo + ", approvaldetailInfo="
                + approvaldetailInfo + ", curIdx=" + curIdx + ", finalResult=" + finalResult + "]";
    }

    /**
     * Base type whose only field, nodeType, is inherited by AskForInfo and HandleStateInfo; being
     * Serializable here makes both subclasses serializable too.
     */
    public static class AskForType implements Serializable {


        private int nodeType;

        public int getNodeType() {
            return nodeType;
        }

        @Override
        public String toString() {
            return "AskForType [nodeType=" + nodeType + "]";
        }


    }


    //nodeType : 1
    //major : "中国历史"
    //startTime : "2018-12-25 10:00:56"
    //endTime : "2018-12-25 10:00:56"
    //reason :
    //type : 0
    //className : "初三九班"
    //duration :
    //avatar :
    public static class AskForInfo extends AskForType {
        /**
         * Fields are package-private, so code in this package can read them without getters.
         */
        String name;
        String major;
        String num;
        String startTime;
        String endTime;
        String reason;
        int type; //ask for leave type
        String className;
        String duration;
        String avatar;

        public String getName() {
            return name;
        }

        public String getMajor() {
            return major;
        }

        public String getNum() {
            return num;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getReason() {
            return reason;
        }

        /**
         * Converts the raw type on each call; toString shows the int, not the enum.
         */
        public AskForLeaveType getType() {
            return AskForLeaveType.valueOf(type);
        }

        public String getClassName() {
            return className;
        }

        public String getDuration() {
            return duration;
        }

        public String getAvatar() {
            return avatar;
        }

        @Override
        public String toString() {
            // Lists only this class's own fields; the inherited nodeType is not printed.
            return "AskForInfo [name=" + name + ", major=" + major + ", num=" + num + ", startTime=" + startTime
                    + ", endTime=" + endTime + ", reason=" + reason + ", type=" + type + ", className=" + className
                    + ", duration=" + duration + ", avatar=" + avatar + "]";
        }
    }

    // approvalTime : "2018-12-24 17:27:59"
    //reason : "1"
    //result : 1
    public static class HandleStateInfo extends AskForType {

        /**
         * One handled approval step: who acted, when, with what reason and what result code.
         */
        String name;
        String approvalTime;
        String reason;
        int result; //handle result

        public String getName() {
            return name;
        }

        public String getApprovalTime() {
            return approvalTime;
        }

        public String getReason() {
            return reason;
        }

        /**
         * The result code is mapped to AskForHandleType on each call, as in ConferenceDetail's
         * approval nodes.
         */
        public AskForHandleType getResult() {
            return AskForHandleType.valueOf(result);
        }

        @Override
        public String toString() {
            return "HandleStateInfo [name=" + name + ", approvalTime=" + approvalTime + ", reason=" + reason
                    + ", result=" + result + "]";
        }


    }

    /**
     * A plain role and name pair with no nodeType, since it does not extend AskForType.
     */
    public static class NodeStep implements Serializable {

        /**
         * roleName : 申请人
         */

        private String roleName;
        private String name;

        public String getRoleName() {
            return roleName;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "NodeStep [roleName=" + roleName + ", name=" + name + "]";
        }

    }

}
