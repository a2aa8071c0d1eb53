/*
 * Holds one element of the DgSginInfo signs list: its id, student id, sign time, address and
 * remark, all Strings that read null when absent.
 */
package com.velvatra.common.http.model.dgsx;

import java.io.Serializable;

public class DgSginItemInfo implements Serializable {
    private String address;
    private String remark;
    private String signTime;
    private String studentId;
    private String id;

    public String getAddress() {
        return address;
    }

    public String getRemark() {
        return remark;
    }

    public String getSignTime() {
        return signTime;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getId() {
        return id;
    }
}
