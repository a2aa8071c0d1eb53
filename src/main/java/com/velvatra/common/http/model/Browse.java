/*
 * One browsing-history entry for a course chapter: ids, names, times, point and score as strings,
 * a view count, and an isChecked flag for selection. Fields are public, so callers may read or
 * write them directly as well as through setChecked and isChecked.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

public class Browse implements Serializable {

    /**
     * browseId : 382636
     * browseTime : 2018-3-2 17:37:17
     * categoryId : 296101184651476647
     * chapterId : 401303319126599532
     * chapterName : 第4章测试5555
     * courseId : 278936665996450312
     * courseTime : 2018/3/6
     * name : 实操测试魔法课
     * imageselector_point : 100
     * score : 0.0
     * viewNum : 31
     */

    public String browseId;
    public String browseTime;
    public String categoryId;
    public String chapterId;
    public String chapterName;
    public String courseId;
    public String courseTime;
    public String name;
    public String photo;
    public String point;
    public String score;
    public int viewNum;
    /**
     * Local selection state, false by default; it is not part of toString.
     */
    public boolean isChecked;

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public String toString() {
        // Labels point as imageselector_point, the key used in the sample above.
        return "Browse{" +
                "browseId='" + browseId + '\'' +
                ", browseTime='" + browseTime + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", chapterId='" + chapterId + '\'' +
                ", chapterName='" + chapterName + '\'' +
                ", courseId='" + courseId + '\'' +
                ", courseTime='" + courseTime + '\'' +
                ", name='" + name + '\'' +
                ", photo='" + photo + '\'' +
                ", imageselector_point='" + point + '\'' +
                ", score=" + score +
                ", viewNum=" + viewNum +
                '}';
    }
}
