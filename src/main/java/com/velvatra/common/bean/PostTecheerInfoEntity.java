package com.velvatra.common.bean;

/**
 * Body of POST teachers/{accountId}: the teacher's new phone and photo, the same two values
 * students send as the form fields "phone" and "photo".
 */
public class PostTecheerInfoEntity {

    private String phone;
    private String photo;

    public PostTecheerInfoEntity(String phone, String photo) {
        this.phone = phone;
        this.photo = photo;
    }
}
