/*
 * Holds one school-circle post, either as received or as a local draft. Most fields have setters,
 * so a screen can build a draft, or change counts and like state after a refresh. equals and
 * hashCode key a post on its timelineId. This lets a copy coming back from a detail screen match
 * the row already in a list, while drafts with no id match only themselves.
 */
package com.velvatra.common.http.zone;

import java.io.Serializable;
import java.util.List;

/**
 * 校园圈的一条动态；getMyDetail answers with the same shape for a user profile.
 * Counts are text. top/hot are 0/1. newZone and addFail mark a post not yet sent (its userId
 * holds the draft's database id).
 */
public class ZoneSchoolList implements Serializable {

    /**
     * This is the identity that equals and hashCode use. It stays null for a post not yet sent.
     */
    private String timelineId;
    private String userId;
    private String imId;
    private String nickname;
    private String avatar;
    private int sex;
    private String comeFrom;
    private String content;
    private int type;
    private String postTime;
    /**
     * Each of these three counts has a setter, and ZoneDataCount carries the same three as text,
     * so a refresh can copy them straight across.
     */
    private String viewNum;
    private String zanNum;
    private String commentNum;
    private int top;
    private int hot;
    /**
     * Kept as a boolean here, while AddZone sends the same switch as an int 0 or 1.
     */
    private boolean anonymous;
    private boolean canZan;
    private boolean canComment;
    private boolean touchZan;
    private List<zoneImages> images;
    /**
     * Neither flag takes part in equals, so a draft and its failed retry are the same post only if
     * they are the same object.
     */
    private boolean newZone;
    private boolean addFail;

    public String getTimelineId() {
        return timelineId;
    }

    /**
     * Changing the id changes equals and hashCode. A post held in a HashSet or HashMap key has to
     * be taken out before the change and put back after, or it can no longer be found.
     */
    public void setTimelineId(String timelineId) {
        this.timelineId = timelineId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImId() {
        return imId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(String comeFrom) {
        this.comeFrom = comeFrom;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public String getViewNum() {
        return viewNum;
    }

    public void setViewNum(String viewNum) {
        this.viewNum = viewNum;
    }

    public String getZanNum() {
        return zanNum;
    }

    public void setZanNum(String zanNum) {
        this.zanNum = zanNum;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public int getTop() {
        return top;
    }

    public int getHot() {
        return hot;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isCanZan() {
        return canZan;
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    public boolean isTouchZan() {
        return touchZan;
    }

    public void setTouchZan(boolean touchZan) {
        this.touchZan = touchZan;
    }

    public List<zoneImages> getImages() {
        return images;
    }

    public void setImages(List<zoneImages> images) {
        this.images = images;
    }

    public boolean isNewZone() {
        return newZone;
    }

    public void setNewZone(boolean newZone) {
        this.newZone = newZone;
    }

    public boolean isAddFail() {
        return addFail;
    }

    public void setAddFail(boolean addFail) {
        this.addFail = addFail;
    }

    /**
     * The same post by its timelineId, so that a copy (the one a detail hands back) finds its row;
     * a post not yet sent, which has none, only as itself.
     */
    @Override
    public boolean equals(Object o) {
        // For example, a list row with timelineId "t1" equals a separate copy with "t1". Two
        // drafts whose ids are both null are equal only if they are the same object.
        return o == this || o instanceof ZoneSchoolList && timelineId != null && timelineId.equals(((ZoneSchoolList) o).timelineId);
    }

    @Override
    public int hashCode() {
        // Returns the identity hash when the id is null, so null-id posts, which are equal only to
        // themselves, still keep hashCode consistent with equals.
        return timelineId == null ? System.identityHashCode(this) : timelineId.hashCode();
    }

    /**
     * 动态里的一张图片。resId identifies it for likes; downLoad is set once it is saved locally.
     */
    public static class zoneImages implements Serializable {

        /**
         * This id is what ZoneZanResp sends as resId when a picture, not the whole post, is liked.
         */
        private String resId;
        private String timelineId;
        private String baseUrl;
        private String thumbnailUrl;
        private String zanNum;
        private boolean touchZan;
        /**
         * Starts false and is set only locally, once the picture has been saved.
         */
        private boolean downLoad;

        public String getResId() {
            return resId;
        }

        public String getTimelineId() {
            return timelineId;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        /**
         * The thumbnail address and like state have setters, so a screen can update one picture
         * without rebuilding the list.
         */
        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        public String getZanNum() {
            return zanNum;
        }

        public void setZanNum(String zanNum) {
            this.zanNum = zanNum;
        }

        public boolean isTouchZan() {
            return touchZan;
        }

        public void setTouchZan(boolean touchZan) {
            this.touchZan = touchZan;
        }

        public boolean isDownLoad() {
            return downLoad;
        }

        public void setDownLoad(boolean downLoad) {
            this.downLoad = downLoad;
        }
    }
}
