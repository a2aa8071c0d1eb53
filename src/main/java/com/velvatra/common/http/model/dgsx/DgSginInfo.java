/*
 * Holds an address, company id and name, post id and name, and a list of DgSginItemInfo entries,
 * all read through getters.
 */
package com.velvatra.common.http.model.dgsx;

import java.io.Serializable;
import java.util.List;

public class DgSginInfo implements Serializable {

    private String address;
    private String companyId;
    private String companyName;
    private String companyPostName;
    private String postId;
    private List<DgSginItemInfo> signs;

    public String getAddress() {
        return address;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * Reads the postId field; there is no getter named getPostId.
     */
    public String getCompanyPostId() {
        return postId;
    }

    public String getCompanyPostName() {
        return companyPostName;
    }

    public List<DgSginItemInfo> getSigns() {
        return signs;
    }
}
