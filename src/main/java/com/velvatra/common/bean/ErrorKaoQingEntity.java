package com.velvatra.common.bean;

import java.io.Serializable;

/**
 * An attendance appeal (appealFlow): the punch it disputes (actionType 1 上班, 2 下班, 3 其他,
 * actionTime, the class and its times), the applicant's comments and the appeal's status
 * (1、2 待处理, 3 已驳回, 4 已处理). xuHao is the row number the list fills in; it is not sent by
 * the server. Passed to the detail screen as the "KEY_CLICK_ITEM" extra.
 */
public class ErrorKaoQingEntity implements Serializable {

    private String id;
    private String actionTime;
    private String actionType;
    private String className;
    private String classStartTime;
    private String classEndTime;
    private String comments;
    private String createDate;
    private Integer status;
    private String xuHao;

    public String getId() {
        return id;
    }

    public String getActionTime() {
        return actionTime;
    }

    public String getActionType() {
        return actionType;
    }

    public String getClassName() {
        return className;
    }

    public String getClassStartTime() {
        return classStartTime;
    }

    public String getClassEndTime() {
        return classEndTime;
    }

    public String getComments() {
        return comments;
    }

    public String getCreateDate() {
        return createDate;
    }

    public Integer getStatus() {
        return status;
    }

    public String getXuHao() {
        return xuHao;
    }

    public void setXuHao(String xuHao) {
        this.xuHao = xuHao;
    }
}
