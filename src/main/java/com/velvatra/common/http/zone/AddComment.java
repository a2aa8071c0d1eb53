/*
 * The request body for posting a comment: the post's timelineId, the commenting user and the text,
 * all set through setters.
 */
package com.velvatra.common.http.zone;

import java.io.Serializable;

/**
 * 发表评论的请求体。
 */
public class AddComment implements Serializable {

    /**
     * Must be the timelineId of the post being commented on, as seen in ZoneSchoolList.
     */
    private String timelineId;
    private String userId;
    private String content;

    public void setTimelineId(String timelineId) {
        this.timelineId = timelineId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
