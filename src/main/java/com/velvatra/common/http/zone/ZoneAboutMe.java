/*
 * Holds one like or comment that someone left on my post. It gives who did it, what they did, and
 * enough of the post (text or first picture) to show it.
 */
package com.velvatra.common.http.zone;

import java.io.Serializable;

/**
 * 与我相关：别人对我的动态的点赞或评论。
 * type tells 点赞 from 评论; contentType 1 means the post is text only, otherwise image is its first picture.
 */
public class ZoneAboutMe implements Serializable {

    private String timelineId;
    private String userId;
    private String nickname;
    private String avatar;
    private int sex;
    private String comeFrom;
    /**
     * This value decides the case. For a like, the comment field has nothing to show, so it should
     * only be read when type marks a comment.
     */
    private int type;
    private String comment;
    private String time;
    /**
     * When this is 1, content is what to show. Any other value means image should be shown
     * instead.
     */
    private int contentType;
    private String content;
    private String image;

    public String getTimelineId() {
        return timelineId;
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

    public int getType() {
        return type;
    }

    public String getComment() {
        return comment;
    }

    public String getTime() {
        return time;
    }

    public int getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }
}
