/*
 * Holds an evaluation questionnaire as nested lists: questions, each with its options. Each option
 * carries its score and a check flag. The same shape holds either a blank questionnaire or a
 * submitted evaluation, depending on the check values.
 */
package com.velvatra.common.http.model.teachevaluate;

import java.io.Serializable;
import java.util.List;

/**
 * 评教问卷（或已提交的评价）：题目、选项，以及老师信息和意见。
 */
public class StuEvaluationDetailInfo implements Serializable {

    private String wjId;
    private String teacherName;
    private String groupName;
    private String suggestion;
    /**
     * The list may be empty or null if the server sends none. Code that walks it should check it
     * first.
     */
    private List<QuestionsBean> questions;

    public String getWjId() {
        return wjId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public List<QuestionsBean> getQuestions() {
        return questions;
    }

    /**
     * 一道题。
     */
    public static class QuestionsBean implements Serializable {

        private String questionId;
        private String questionTitle;
        private List<OptionsBean> options;

        public String getQuestionId() {
            return questionId;
        }

        public String getQuestionTitle() {
            return questionTitle;
        }

        public List<OptionsBean> getOptions() {
            return options;
        }

        /**
         * 一个选项。check 1 means chosen; score counts toward the total when chosen.
         */
        public static class OptionsBean implements Serializable {

            private String optionId;
            private String option;
            private int score;
            /**
             * Kept as an int, not a boolean, so it matches the server's 1 for chosen; any other
             * value counts as not chosen.
             */
            private int check;

            public String getOptionId() {
                return optionId;
            }

            public String getOption() {
                return option;
            }

            /**
             * For example, if the chosen options score 5 and 3, the total they add up to is 8.
             */
            public int getScore() {
                return score;
            }

            public int getCheck() {
                return check;
            }

            /**
             * Setting check here is the only way the class records a student's choice before it is
             * submitted.
             */
            public void setCheck(int check) {
                this.check = check;
            }
        }
    }
}
