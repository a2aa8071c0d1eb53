/*
 * Holds one approval step as read-only text filled from the server reply: the step's group, its
 * current approver, when and with what advice it was handled, and its status.
 */
package com.velvatra.common.bean;

/**
 * One approval step of an attendance appeal (appealFlow/v0.1/getStepByFlow/{flowId}).
 */
public class ErrorKaoQinFlowEntity {

    private String groupName;
    private String curApproverName;
    private String approveTime;
    private String advise;
    private String status;

    public String getGroupName() {
        return groupName;
    }

    public String getCurApproverName() {
        return curApproverName;
    }

    public String getApproveTime() {
        return approveTime;
    }

    public String getAdvise() {
        return advise;
    }

    public String getStatus() {
        return status;
    }
}
