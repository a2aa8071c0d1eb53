/*
 * Stores a guideId and an int status through setters, each call replacing the previous value.
 */
package com.velvatra.common.http.model.dgsx;

import java.io.Serializable;

public class DgGqpxInfo implements Serializable {

    private String guideId;
    private int status;

    public void setGuideId(String guideId) {
        this.guideId = guideId;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
