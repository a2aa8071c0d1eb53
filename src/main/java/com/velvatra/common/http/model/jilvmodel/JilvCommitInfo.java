/*
 * Write-only request body for submitting one record: callers fill it through setters, and since it
 * has no getters the values can be read back only by reflection or Java serialization.
 */
package com.velvatra.common.http.model.jilvmodel;

import java.io.Serializable;

public class JilvCommitInfo implements Serializable{

    private String userId;
    private String checkTime;
    /**
     * Left at 0 unless setType is called.
     */
    private int type;
    private String dicLevel1;
    private String dicLevel2;
    private String remark;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDicLevel1(String dicLevel1) {
        this.dicLevel1 = dicLevel1;
    }

    public void setDicLevel2(String dicLevel2) {
        this.dicLevel2 = dicLevel2;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
