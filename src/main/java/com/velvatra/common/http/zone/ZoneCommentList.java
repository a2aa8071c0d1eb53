package com.velvatra.common.http.zone;

import java.io.Serializable;

/**
 * 我评论过的动态。note is my comment, or "该动态已被删除" when the post is gone.
 */
public class ZoneCommentList implements Serializable {

    private String timelineId;
    private String content;
    private String note;
    private String time;

    public String getTimelineId() {
        return timelineId;
    }

    public String getContent() {
        return content;
    }

    public String getNote() {
        return note;
    }

    public String getTime() {
        return time;
    }
}
