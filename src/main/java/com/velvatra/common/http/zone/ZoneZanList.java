/*
 * Holds one user who liked a post: who they are, where they come from and when they liked it.
 */
package com.velvatra.common.http.zone;

import java.io.Serializable;

/**
 * 给一条动态点赞的人。
 */
public class ZoneZanList implements Serializable {

    private String userId;
    private String nickname;
    private String avatar;
    private int sex;
    private String comeFrom;
    /**
     * Kept as text, so ordering or formatting depends on the server's string format.
     */
    private String zanTime;

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * avatar is the only field with a setter, so a screen can replace it, for example with a full
     * address, while the other fields stay as received.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public String getComeFrom() {
        return comeFrom;
    }

    public String getZanTime() {
        return zanTime;
    }
}
