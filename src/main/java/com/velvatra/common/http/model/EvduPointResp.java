/*
 * Holds four string values for a course point (course id, point, chapter name and chapter id),
 * which can be set but which this class reads back only through toString.
 */
package com.velvatra.common.http.model;

public class EvduPointResp {
    private String courseId;
    private String point;

    private String chapterName;

    @Override
    public String toString() {
        return "EvduPointResp{" +
                "courseId='" + courseId + '\'' +
                ", point='" + point + '\'' +
                ", chapterName='" + chapterName + '\'' +
                ", chapterId='" + chapterId + '\'' +
                '}';
    }

    /**
     * Declared after toString, but the position of a field has no effect in Java, so toString
     * still reads it like the other three.
     */
    private String chapterId;

    public void setPoint(String point) {
        this.point = point;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }
}
