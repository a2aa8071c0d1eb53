/*
 * Response holding a single integer follow type, read and written through its getter and setter.
 */
package com.velvatra.common.im.response;

/**
 * 好友申请
 */
public class FollowContactResp {

    private int followType;

    public int getFollowType() {
        return followType;
    }

    public void setFollowType(int followType) {
        this.followType = followType;
    }
}
