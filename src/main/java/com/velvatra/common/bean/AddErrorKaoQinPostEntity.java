/*
 * Serializable holder of four strings (a business id, free-text comments, and the id and display
 * name of the next approver), filled through setters and printed by toString.
 */
package com.velvatra.common.bean;

import java.io.Serializable;

public class AddErrorKaoQinPostEntity implements Serializable{

    /**
     * Every field starts as null and stays null until its setter runs; nothing here checks that
     * the approver id and name are set together.
     */
    private String bizId;
    private String comments;
    private String nextApproverId;
    private String nextApproverName;

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getNextApproverId() {
        return nextApproverId;
    }

    public void setNextApproverId(String nextApproverId) {
        this.nextApproverId = nextApproverId;
    }


    public String getNextApproverName() {
        return nextApproverName;
    }

    public void setNextApproverName(String nextApproverName) {
        this.nextApproverName = nextApproverName;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null field prints as 'null' and an empty
        // one as ''.
        return "AddErrorKaoQinPostEntity{" +
                "bizId='" + bizId + '\'' +
                ", comments='" + comments + '\'' +
                ", nextApproverId='" + nextApproverId + '\'' +
                ", nextApproverName='" + nextApproverName + '\'' +
                '}';
    }
}
