/*
 * Plain holder for a QR value and an int school id, with a getter and a setter for each; it does
 * not implement Serializable.
 */
package com.velvatra.common.http.model;

public class DoorkeeperQRCodeResp {
    /**
     * qrVal : asdfasdf
     * schoolId : sdfas
     */

    private String qrVal;
    private int schoolId;

    public String getQrVal() {
        return qrVal;
    }

    public void setQrVal(String qrVal) {
        this.qrVal = qrVal;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }
}
