/*
 * Read-only pair of an int type and a time string; TeacherSignDetail.AttnCfg holds a list of
 * these.
 */
package com.velvatra.common.http.attendance;

import java.io.Serializable;

public class AttnTimeType implements Serializable{

    private int type;

    private String time;

    public int getType() {
        return type;
    }

    public String getTime() {
        return time;
    }
}
