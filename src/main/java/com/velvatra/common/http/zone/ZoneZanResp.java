package com.velvatra.common.http.zone;

import java.io.Serializable;

/**
 * 点赞的请求体。type 1 likes the post (resId is its timelineId), type 2 one of its pictures.
 */
public class ZoneZanResp implements Serializable {

    private String timelineId;
    private String resId;
    private int type;

    public void setTimelineId(String timelineId) {
        this.timelineId = timelineId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
