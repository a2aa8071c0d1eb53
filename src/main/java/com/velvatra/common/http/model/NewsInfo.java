/*
 * One news item with mostly read-only fields. Only id, readCount and xuHao have setters, so a
 * screen can assign an id, update the shown read count, or number rows locally without another
 * request.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 新闻资讯/头条的一条。xuHao is the row number the list screens set locally.
 */
public class NewsInfo implements Serializable {

    private String id;
    private String title;
    private String digest;
    private String photoUrl;
    private String contentUrl;
    private String createDateTime;
    /**
     * As an int, this reads 0 when no value was supplied.
     */
    private int readCount;
    /**
     * A String, so the row number is held as text such as "1", not as an int.
     */
    private String xuHao;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getDigest() {
        return digest;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getXuHao() {
        return xuHao;
    }

    public void setXuHao(String xuHao) {
        this.xuHao = xuHao;
    }
}
