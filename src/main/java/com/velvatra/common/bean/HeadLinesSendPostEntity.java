/*
 * Non-serializable pair of a leadnews id and a content string; the constructor sets both, the
 * setters can replace them, and there is no no-argument constructor.
 */
package com.velvatra.common.bean;

public class HeadLinesSendPostEntity {

    private String leadnewsId;

    private String content;

    public String getLeadnewsId() {
        return leadnewsId;
    }

    public void setLeadnewsId(String leadnewsId) {
        this.leadnewsId = leadnewsId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public HeadLinesSendPostEntity(String leadnewsId, String content) {
        this.leadnewsId = leadnewsId;
        this.content = content;
    }
}
