/*
 * One person search result with name, IM id, class, type, photo and sex; the raw sex int is turned
 * into a label when read.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

public class SearchPersonResp implements Serializable {
    private String name;
    private String imId;
    private String className;
    private String type;
    private String photo;
    private int sex;

    public String getName() {
        return name;
    }

    public String getImId() {
        return imId;
    }

    public String getClassName() {
        return className;
    }

    public String getType() {
        return type;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * Maps 0 to "女" and every other value, such as 1 or 2, to "男". An unset field is 0 and
     * therefore reads as "女". toString still prints the raw int.
     */
    public String getSex() {
        return sex == 0 ? "女" : "男";
    }

    @Override
    public String toString() {
        return "SearchPersonResp{" +
                "name='" + name + '\'' +
                ", imId='" + imId + '\'' +
                ", className='" + className + '\'' +
                ", type='" + type + '\'' +
                ", photo='" + photo + '\'' +
                ", sex=" + sex +
                '}';
    }
}
