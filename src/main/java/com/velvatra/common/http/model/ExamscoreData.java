/*
 * Wraps the per-course rows of one exam. Neither the list nor its items have setters, and the list
 * is null when it was never filled.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一次考试的成绩明细：每门课一行。
 */
public class ExamscoreData implements Serializable {

    private List<ExamScoreItemList> examScoreItemList;

    public List<ExamScoreItemList> getExamScoreItemList() {
        return examScoreItemList;
    }

    /**
     * 课程名和成绩文本（可能是“缺考”）。
     */
    public static class ExamScoreItemList implements Serializable {

        private String title;
        private String value;

        public String getTitle() {
            return title;
        }

        /**
         * The score is kept as text, so a caller must handle non-numeric entries before treating
         * it as a number.
         */
        public String getValue() {
            return value;
        }
    }
}
