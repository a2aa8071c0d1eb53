/*
 * Pairs a sign date string with an int count, which reads as 0 when unset.
 */
package com.velvatra.common.http.model.dgsx;

import java.io.Serializable;

public class DgSginDaysInfo implements Serializable {
    private  int count;
    private  String signDate;

    public int getCount() {
        return count;
    }

    public String getSignDate() {
        return signDate;
    }
}
