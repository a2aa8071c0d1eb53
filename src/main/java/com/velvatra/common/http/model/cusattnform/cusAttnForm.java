/*
 * Holds an id, a formExt string and two int codes, status and type, which read back as 0 when
 * never assigned.
 */
package com.velvatra.common.http.model.cusattnform;

import java.io.Serializable;

public class cusAttnForm implements Serializable {
    private String formExt;
    private String id;
    private int status;
    private int type;
    public String getFormExt() {
        return formExt;
    }

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }
}
