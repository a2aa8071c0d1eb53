/*
 * Read-only holder for one approval record: its fields are private and it has getters only, with
 * no setters or constructor taking values, so its fields can only be filled by reflection or Java
 * deserialization. Java code then reads them back through the getters. Every value is kept as a
 * String except status and type, and status is the only one converted on the way out, into a
 * DeviceRepairsResultEnum.
 */
package com.velvatra.common.http.model.jilvmodel;

import com.velvatra.common.enums.DeviceRepairsResultEnum;

import java.io.Serializable;

public class JilvApprovalInfo implements Serializable{

    private String approvalRemark;
    private String approvalTime;
    private String approvalUserId;
    private String approvalUserName;
    private String checkTime;
    private String className;
    private String createTime;
    private String createUserId;
    private String createUserName;
    private String dicLevel1;
    private String dicLevel1Name;
    private String dicLevel2;
    private String dicLevel2Name;
    private String headTeacherId;
    private String headTeacherName;
    private String id;
    private String remark;
    /**
     * Raw int kept as received and exposed only through getStatus, which converts it; it stays 0
     * if nothing fills it.
     */
    private int status;
    private String studNo;
    private int type;
    private String userId;
    private String userName;
    private String userPhoto;
    /**
     * Both scores are kept as text, so callers must parse zhScore and fuScore themselves before
     * doing arithmetic.
     */
    private String zhScore;
    private String fuScore;

    public String getZhScore() {
        return zhScore;
    }

    public String getFuScore() {
        return fuScore;
    }

    public String getApprovalRemark() {
        return approvalRemark;
    }

    public String getApprovalTime() {
        return approvalTime;
    }

    public String getApprovalUserId() {
        return approvalUserId;
    }

    public String getApprovalUserName() {
        return approvalUserName;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getClassName() {
        return className;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public String getDicLevel1() {
        return dicLevel1;
    }

    public String getDicLevel1Name() {
        return dicLevel1Name;
    }

    public String getDicLevel2() {
        return dicLevel2;
    }

    public String getDicLevel2Name() {
        return dicLevel2Name;
    }

    public String getHeadTeacherId() {
        return headTeacherId;
    }

    public String getHeadTeacherName() {
        return headTeacherName;
    }

    public String getId() {
        return id;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Converts the stored int on every call through DeviceRepairsResultEnum.valueOf(int), which is
     * a method of that enum and not the built-in name lookup, so what an unmatched code such as 0
     * yields depends on that enum.
     */
    public DeviceRepairsResultEnum getStatus() {
        return DeviceRepairsResultEnum.valueOf(status);
    }

    public String getStudNo() {
        return studNo;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }
}
