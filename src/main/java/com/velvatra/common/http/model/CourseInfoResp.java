/*
 * One course summary item, used in lists such as Categories' courseList and CourseDetailResp's
 * recommendations. Gson maps the JSON key view onto viewNum through @SerializedName, and
 * isCollectioned reads isCollection as true only for 1. isChecked is public state with its own
 * setter, and toString leaves out courseTime, chapterNum and score.
 */
package com.velvatra.common.http.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CourseInfoResp implements Serializable{

    /**
     * closeTime : 2018/3/2
     * courseId : 296105388451870628
     * faId : 0
     * name : 的环境破坏就不大可能不
     * view : 324
     * object : 小学
     * isCollection : 0
     * collectionNum : 0
     */

    private String closeTime;
    private String courseId;
    private int faId;
    private String name;
    private String photo;
    /**
     * Without this annotation Gson would look for a key named viewNum, and the count would stay 0.
     */
    @SerializedName("view")
    private int viewNum;
    private String object;
    private int isCollection;
    private int collectionNum;
    /**
     * Public and also reachable through setChecked and isChecked; false until set.
     */
    public boolean isChecked;
    private String courseTime;

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getName() {
        return name;
    }

    /**
     * Raw code; isCollectioned gives the boolean view.
     */
    public int getIsCollection() {
        return isCollection;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public String getCourseTime() {
        return courseTime;
    }
    private int chapterNum;
    /**
     * A double here, while CourseDetailResp stores score as a String.
     */
    private double score;
    public int getChapterNum() {
        return chapterNum;
    }
    public double getScore() {
        return score;
    }
    public String getObject() {
        return object;
    }
    public String getPhotoUrl() {
        return photo;
    }
    /**
     * Returns viewNum, which the payload carries under the sample's key "view".
     */
    public int getView() {
        return viewNum;
    }

    public int getFaId() {
        return faId;
    }

    public int getCollectionNum() {
        return collectionNum;
    }

    /**
     * Only 1 means collected, so 0 and any other code read as false.
     */
    public boolean isCollectioned() {
        return 1 == isCollection;
    }

    @Override
    public String toString() {
        return "CourseInfoResp{" +
                "closeTime='" + closeTime + '\'' +
                ", courseId=" + courseId +
                ", faId=" + faId +
                ", name='" + name + '\'' +
                ", photoUrl='" + photo + '\'' +
                ", view=" + viewNum +
                ", object='" + object + '\'' +
                ", isCollection=" + isCollection +
                ", collectionNum=" + collectionNum +
                '}';
    }

}
