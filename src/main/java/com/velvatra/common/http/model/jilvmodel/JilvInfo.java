/*
 * Item holding an id, a parent id, a sort order and display text, with checked and status as the
 * only fields callers can change. clone produces a copy so those two can be changed without
 * touching the original.
 */
package com.velvatra.common.http.model.jilvmodel;

import java.io.Serializable;

/**
 * 纪律信息
 */
public class JilvInfo implements Serializable, Cloneable {

    private String checked;
    private String score;


    private String id;
    private String parentId;
    private int sort;
    private int status ;
    private int type;
    private String icon;
    private String value;

    public String getScore() {
        return score;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public int getSort() {
        return sort;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public String getValue() {
        return value;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Shallow Object.clone copy; every field is a String or an int, so the copy shares no mutable
     * state. The class implements Cloneable, so the catch and the null return are not reached for
     * this type or its subclasses.
     */
    @Override
    public JilvInfo clone() {
        try {
            return (JilvInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

}
