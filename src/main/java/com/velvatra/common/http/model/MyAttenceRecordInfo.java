/*
 * Flat record of one attendance entry: person, photo, student number, class, status, time and
 * address, all public String fields with no logic.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

public class MyAttenceRecordInfo implements Serializable {
    public String id;
    public String photo;
    public String name;
    public String rgb;
    public String status;
    public String studNo;
    public String className;
    public String createTime;
    public String userId;
    public String address;
}
