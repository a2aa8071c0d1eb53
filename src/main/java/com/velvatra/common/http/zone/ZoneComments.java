/*
 * Holds one comment under a post for reading. It has the commenter's id, name, avatar, sex and
 * where they come from, plus the comment text and time.
 */
package com.velvatra.common.http.zone;

import java.io.Serializable;

/**
 * 一条动态下的评论。
 */
public class ZoneComments implements Serializable {

    /**
     * Identifies this comment itself. userId identifies whoever wrote it.
     */
    private String commentId;
    private String userId;
    private String nickname;
    private String avatar;
    /**
     * Kept as a coded int, in the same form as in ZoneSchoolList and ZoneZanList.
     */
    private int sex;
    private String comeFrom;
    private String content;
    private String time;

    public String getCommentId() {
        return commentId;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSex() {
        return sex;
    }

    public String getComeFrom() {
        return comeFrom;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
