package com.velvatra.common.db.bean;

/**
 * A campus-circle post waiting to be published, kept in the local database (DBManager) until
 * AddZoneService has uploaded its images and sent it. id is the row's auto-increment key.
 * anonymous, comment (comments allowed) and zan (likes allowed) are 1 or 0; type is 1 text, 2 with
 * images; imgLocations and imgKeys are comma-separated local paths and upload keys; imgLoadNum
 * counts uploaded images; postStatus 1 means waiting.
 */
public class ZonePublish {

    private int id;
    private String name;
    private String photo;
    private int sex;
    private String comeFrom;
    private int anonymous;
    private int comment;
    private int zan;
    private int type;
    private String zoneContent;
    private String imgKeys;
    private String imgLocations;
    private int imgLoadNum;
    private String time;
    private int postStatus;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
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

    public int getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getZan() {
        return zan;
    }

    public void setZan(int zan) {
        this.zan = zan;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getZoneContent() {
        return zoneContent;
    }

    public void setZoneContent(String zoneContent) {
        this.zoneContent = zoneContent;
    }

    public void setImgKeys(String imgKeys) {
        this.imgKeys = imgKeys;
    }

    public String getImgLocations() {
        return imgLocations;
    }

    public void setImgLocations(String imgLocations) {
        this.imgLocations = imgLocations;
    }

    public void setImgLoadNum(int imgLoadNum) {
        this.imgLoadNum = imgLoadNum;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setPostStatus(int postStatus) {
        this.postStatus = postStatus;
    }
}
