/*
 * Carries the fields of one push message: action, title, URL, id, query type, type, user name and
 * photo, a static URL and two marks. All fields have getters only, so their values arrive by
 * reflection or Java deserialization. toString prints all eleven fields.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

public class PushResp implements Serializable {

    private String action;
    private String KEY_TITLE;
    private String KEY_URL;
    private String KEY_ID;
    private String KEY_QUERY_TYPE;
    private String KEY_TYPE;
    private String KEY_USER_NAME;
    private String KEY_USER_PHOTO;
    private String KEY_STATIC_URL;
    private String KEY_MARK;
    private String POP_MARK;

    public String getKEY_USER_PHOTO() {
        return KEY_USER_PHOTO;
    }

    public String getKEY_USER_NAME() {
        return KEY_USER_NAME;
    }

    public String getKEY_STATIC_URL() {
        return KEY_STATIC_URL;
    }

    public String getAction() {
        return action;
    }

    public String getKEY_TITLE() {
        return KEY_TITLE;
    }

    public String getKEY_URL() {
        return KEY_URL;
    }

    /**
     * Returns KEY_ID under a different name; there is no getKEY_ID, so code that reads the id must
     * call this.
     */
    public String getKEY_LEAVE_ID() {
        return KEY_ID;
    }

    /**
     * Returns KEY_QUERY_TYPE, not KEY_TYPE; KEY_TYPE has its own getter below.
     */
    public String getKEY_LEAVE_TYPE() {
        return KEY_QUERY_TYPE;
    }

    public String getKEY_TYPE() {
        return KEY_TYPE;
    }

    public String getKEY_MARK() {
        return KEY_MARK;
    }

    public String getPOP_MARK() {
        return POP_MARK;
    }

    @Override
    public String toString() {
        return "PushResp{" +
                "action='" + action + '\'' +
                ", KEY_TITLE='" + KEY_TITLE + '\'' +
                ", KEY_URL='" + KEY_URL + '\'' +
                ", KEY_ID='" + KEY_ID + '\'' +
                ", KEY_QUERY_TYPE='" + KEY_QUERY_TYPE + '\'' +
                ", KEY_TYPE=" + KEY_TYPE +
                ", KEY_USER_NAME='" + KEY_USER_NAME + '\'' +
                ", KEY_USER_PHOTO='" + KEY_USER_PHOTO + '\'' +
                ", KEY_STATIC_URL='" + KEY_STATIC_URL + '\'' +
                ", KEY_MARK='" + KEY_MARK + '\'' +
                ", POP_MARK='" + POP_MARK + '\'' +
                '}';
    }
}
