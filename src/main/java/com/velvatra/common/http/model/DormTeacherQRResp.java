/*
 * Plain holder for a QR value and a teacher id string, each with a getter and a setter.
 */
package com.velvatra.common.http.model;

public class DormTeacherQRResp {

    private String qrVal;
    private String teacherId;

    public String getQrVal() {
        return qrVal;
    }

    public void setQrVal(String qrVal) {
        this.qrVal = qrVal;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }
}
