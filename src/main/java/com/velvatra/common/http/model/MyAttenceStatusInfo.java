/*
 * One status bucket with type, label and count, plus an isChecked flag that starts false.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

public class MyAttenceStatusInfo implements Serializable {
    public int type;
    public String status;
    public int count;
    public boolean isChecked = false;
}
