package com.velvatra.common.http.model.jilvmodel;

import java.io.Serializable;

/**
 * 纪律/卫生检查记录的请求体。value is the JSON of the chosen items, picUrls comma separated.
 * id is set only when an existing record is updated.
 */
public class JilvSubmitInfo implements Serializable {

    private String id;
    private String classId;
    private String dicId;
    private String value;
    private String deScore;
    private String remark;
    private String picUrls;

    public void setId(String id) {
        this.id = id;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setDicId(String dicId) {
        this.dicId = dicId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDeScore(String deScore) {
        this.deScore = deScore;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPicUrls(String picUrls) {
        this.picUrls = picUrls;
    }
}
