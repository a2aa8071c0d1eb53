/*
 * Holds a course detail page: course id, name, chapter count, intro, view count, score and
 * collection flag, plus the last browse record, the chapter list, a ListResp of recommended
 * CourseInfoResp courses and a total. Chapters are CourseInfoChapter items whose isAddToDown flag
 * is the only value here that callers can change. Some getter names differ from their fields:
 * getCourseChapterList returns chapterList and getCourseRecommend returns recommend.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;
import java.util.List;

public class CourseDetailResp implements Serializable {
    /**
     * courseId : 288202393562522471
     * name : 舒适性凤飞飞法
     * chapterNum : 6
     * intro :
     * view : 398
     * score : 0.0
     * isCollection : 0
     */
    private Browse browse;
    private String courseId;
    private String name;
    /**
     * chapterNum and score are strings here, while CourseInfoResp keeps them as int and double.
     */
    private String chapterNum;
    private String intro;
    private int view;
    private String score;
    private int isCollection;

    private List<CourseInfoChapter> chapterList;
    /**
     * Wrapped in ListResp rather than a plain List, unlike chapterList.
     */
    private ListResp<CourseInfoResp> recommend;
    /**
     * Plain int, 0 if never set.
     */
    private int total;

    public int getTotal() {
        return total;
    }

    public Browse getBrowse() {
        return browse;
    }

    public String getChapterNum() {
        return chapterNum;
    }

    public List<CourseInfoChapter> getCourseChapterList() {
        return chapterList;
    }

    public String getCourseId() {
        return courseId;
    }

    public ListResp<CourseInfoResp> getCourseRecommend() {
        return recommend;
    }

    /**
     * Only the value 1 counts as collected; 0, 2 or any other code gives false.
     */
    public boolean IsCollection() {
        return isCollection == 1;
    }

    public String getIntro() {
        return intro;
    }

    public int getView() {
        return view;
    }

    public String getScore() {
        return score;
    }

    public String getName() {
        return name;
    }

    public static class CourseInfoChapter implements Serializable {
        /**
         * Starts false and changes only through setAddToDown.
         */
        private boolean isAddToDown;
        private String chapterId;
        private String name;
        private String time;
        private String url;
        private String size;
        private String resolution;

        public String getChapterId() {
            return chapterId;
        }

        public String getName() {
            return name;
        }

        public String getResolution() {
            return resolution;
        }

        public String getSize() {
            return size;
        }

        public String getTime() {
            return time;
        }

        public String getUrl() {
            return url;
        }

        public boolean isAddToDown() {
            return isAddToDown;
        }

        public void setAddToDown(boolean addToDown) {
            isAddToDown = addToDown;
        }

        @Override
        public String toString() {
            // Prints every chapter field except chapterId.
            return "CourseInfoChapter{" +
                    "isAddToDown=" + isAddToDown +
                    ", name='" + name + '\'' +
                    ", time='" + time + '\'' +
                    ", url='" + url + '\'' +
                    ", size='" + size + '\'' +
                    ", resolution='" + resolution + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Omits browse and total; the chapter list and the recommendations print through their own
        // toString.
        return "CourseDetailResp{" +
                "courseId='" + courseId + '\'' +
                ", name='" + name + '\'' +
                ", chapterNum='" + chapterNum + '\'' +
                ", intro='" + intro + '\'' +
                ", view=" + view +
                ", score='" + score + '\'' +
                ", isCollection=" + isCollection +
                ", chapterList=" + chapterList +
                ", recommend=" + recommend +
                '}';
    }


}
