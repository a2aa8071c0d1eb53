package com.velvatra.common.bean;

/**
 * Qiniu's upload answer; key is the stored file's name under the bucket's base URL.
 */
public class QiNiuBean {

    private String key;

    public String getKey() {
        return key;
    }
}
