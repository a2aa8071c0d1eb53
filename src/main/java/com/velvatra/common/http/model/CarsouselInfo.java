/*
 * One carousel item: id, title, creation date, photo and content URLs, and an int type. getType
 * maps the int to CarouselType on every call, and parseType passes that enum's parse result
 * straight through.
 */
package com.velvatra.common.http.model;

import com.velvatra.common.enums.CarouselType;

import java.io.Serializable;

public class CarsouselInfo implements Serializable{

    /**
     * contentUrl : 2
     * id : 3
     * createDate : 2018-12-18 14:09:51
     * photoUrl : 4
     * type : 0
     * title : 第一个
     */

    String contentUrl;
    String id;
    String createDate;
    String photoUrl;
    int type;
    String title;

    public String getId() {
        return id;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * No caching: each getType or parseType call repeats the conversion from the raw int.
     */
    public CarouselType getType() {
        return CarouselType.valueOf(type);
    }

    public String parseType() { return getType().parse(); }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // Shows type as the raw int.
        return "CarsouselInfo{" +
                "contentUrl='" + contentUrl + '\'' +
                ", id='" + id + '\'' +
                ", createDate='" + createDate + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", type=" + type +
                ", title='" + title + '\'' +
                '}';
    }


}
