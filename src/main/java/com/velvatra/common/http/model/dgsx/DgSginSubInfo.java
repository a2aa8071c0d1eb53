/*
 * Collects the fields of one internship sign-in through setters only. The object is filled and
 * then sent as a request body.
 */
package com.velvatra.common.http.model.dgsx;

import java.io.Serializable;

/**
 * 实习签到的请求体。id is set only when an existing sign-in gets a remark.
 */
public class DgSginSubInfo implements Serializable {

    /**
     * Left null for a new sign-in, so only a remark on an existing one carries an id.
     */
    private String id;
    private String companyId;
    private String postId;
    private String address;
    private String remark;

    public void setId(String id) {
        this.id = id;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
