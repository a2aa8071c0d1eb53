/*
 * One announcement row, held as private fields behind getters. Only readCount, status and
 * viewOrNot have setters, so they are the only values a screen can change after the row is loaded.
 * Every other field keeps whatever deserialization put there.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 通知公告列表的一条，也是首页公告栏的数据。
 * readCount, status, type and urgencyMark are ints, so a missing value reads as 0.
 * status: 0 已读, 1 未读. type: 1 通知, otherwise 公告. urgencyMark: 1 紧急.
 * viewOrNot is the "已读数/未读数" text the list shows.
 */
public class AnnouncementInfo implements Serializable {

    private String id;
    private String title;
    private String name;
    private String photo;
    private String department;
    private String publisherName;
    private String createDate;
    private String createDateTime;
    private String contentUrl;
    private int readCount;
    private int status;
    private int type;
    private int urgencyMark;
    private String viewOrNot;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getDepartment() {
        return department;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Setting 0 marks the row read under the mapping above. The setters are independent, so
     * readCount and viewOrNot keep their old values unless the caller sets them too.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public int getUrgencyMark() {
        return urgencyMark;
    }

    public String getViewOrNot() {
        return viewOrNot;
    }

    /**
     * The text is stored as given; nothing here builds it from readCount, so the two can drift
     * apart if only one is updated.
     */
    public void setViewOrNot(String viewOrNot) {
        this.viewOrNot = viewOrNot;
    }
}
