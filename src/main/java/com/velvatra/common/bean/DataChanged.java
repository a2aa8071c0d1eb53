/*
 * Generic pair of a payload and an optional string flag; msg has no setter, and flag stays null
 * when the one-argument constructor is used.
 */
package com.velvatra.common.bean;

public class DataChanged<T> {

    public T msg;

    public String flag;

    public T getMsg() {
        return msg;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public DataChanged(T msg) {
        this.msg = msg;
    }

    public DataChanged(T msg, String flag) {
        this.msg = msg;
        this.flag = flag;
    }
}
