/*
 * Serializable model for one item in a review list, holding its review reason and status, creation
 * data, id, URLs, title and the creator's display fields. Every field except channelName has both
 * a getter and a setter, while channelName can only be read. checkStatus defaults to 1 when
 * nothing sets it.
 */
package com.velvatra.common.http.askfor;

import java.io.Serializable;

public class CheckeListInfo implements Serializable {
    private String checkReason;
    /**
     * Starts at 1, so an instance whose status is never set reports 1 from getCheckStatus.
     */
    private int checkStatus=1;
    private String createTime;
    private String creator;
    private String id;
    private String photoUrl;
    private String staticUrl;
    private String title;
    private String name;
    private String photo;
    /**
     * Has a getter but no setter, so its value comes only from whatever writes the field directly,
     * such as deserialization.
     */
    private String channelName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhoto() {
        return photo;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setCheckReason(String checkReason) {
        this.checkReason = checkReason;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setStaticUrl(String staticUrl) {
        this.staticUrl = staticUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCheckReason() {
        return checkReason;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreator() {
        return creator;
    }

    public String getId() {
        return id;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getStaticUrl() {
        return staticUrl;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Lists every field, including channelName, which no setter touches.
     */
    @Override
    public String toString() {
        return "CheckeListInfo{" +
                "checkReason='" + checkReason + '\'' +
                ", checkStatus=" + checkStatus +
                ", createTime='" + createTime + '\'' +
                ", creator='" + creator + '\'' +
                ", id='" + id + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", staticUrl='" + staticUrl + '\'' +
                ", title='" + title + '\'' +
                ", name='" + name + '\'' +
                ", photo='" + photo + '\'' +
                ", channelName='" + channelName + '\'' +
                '}';
    }
}
