package com.velvatra.common.im.model;

/**
 * 添加好友: body of POST /v1/social/contacts, {"contact": "<imId>"}.
 */
public class FollowContactModel {

    private String contact;

    public void setContact(String contact) {
        this.contact = contact;
    }
}
