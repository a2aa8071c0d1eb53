/*
 * Holds fresh counts for one post as text, matching ZoneSchoolList's count fields, along with my
 * own like state.
 */
package com.velvatra.common.http.zone;

import java.io.Serializable;

/**
 * 一条动态的最新计数，以及我是否点过赞。
 */
public class ZoneDataCount implements Serializable {

    private String viewNum;
    private String zanNum;
    private String commentNum;
    /**
     * Has the same meaning as ZoneSchoolList.touchZan, which has a setter so it can take this
     * value.
     */
    private boolean touchZan;

    public String getViewNum() {
        return viewNum;
    }

    public String getZanNum() {
        return zanNum;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public boolean isTouchZan() {
        return touchZan;
    }
}
