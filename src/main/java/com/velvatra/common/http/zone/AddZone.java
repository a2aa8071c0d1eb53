/*
 * The request body for publishing a post. It takes text, a type and three 0/1 switches as ints,
 * plus an optional list of images.
 */
package com.velvatra.common.http.zone;

import java.io.Serializable;
import java.util.List;

/**
 * 发布动态的请求体。anonymous, zan and comment are 0/1 switches (zan: 允许点赞, comment: 允许评论);
 * type 1 is text only, 2 with images.
 */
public class AddZone implements Serializable {

    private String content;
    /**
     * 1 is text only and 2 has images. The value must agree with whether images is filled.
     */
    private int type;
    private int anonymous;
    private int zan;
    private int comment;
    /**
     * Declared as List<Object>, so the element shape is set by what the caller puts in, not by
     * this class.
     */
    private List<Object> images;

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public void setZan(int zan) {
        this.zan = zan;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public void setImages(List<Object> images) {
        this.images = images;
    }
}
