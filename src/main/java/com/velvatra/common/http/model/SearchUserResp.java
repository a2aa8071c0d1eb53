/*
 * User lookup result with name, photo and IM id, all read-only through getters and printed
 * together by toString; each field stays null until filled by reflection or deserialization.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 查询用户信息返回
 */
public class SearchUserResp implements Serializable {
    private String name;
    private String photo;
    private String imId;

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getImId() {
        return imId;
    }

    @Override
    public String toString() {
        return "SearchUserResp [name=" + name + ", photo=" + photo + ", imId=" + imId + "]";
    }
}
