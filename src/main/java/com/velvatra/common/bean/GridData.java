/*
 * Public-field tuple of an int resource id, a label string, a Class object and an optional url;
 * the three-argument constructor leaves url null.
 */
package com.velvatra.common.bean;

public class GridData {

    public int resId;
    public String resStr;
    public Class<?> clzz;
    public String url;

    public GridData(int resId, String resStr, Class<?> clzz) {
        this.resId = resId;
        this.resStr = resStr;
        this.clzz = clzz;
    }

    public GridData(int resId, String resStr, Class<?> clzz, String url) {
        this.resId = resId;
        this.resStr = resStr;
        this.clzz = clzz;
        this.url = url;
    }
}
