/*
 * Mutable bean with a getter and setter per field that describes one evaluation record in full:
 * the rk- and pj-prefixed teacher names, photos and groups, the lesson details, the int scores and
 * counts, and a list of per-question answers. Unlike ListenRecordInfo and SubmitEvaluationReq it
 * does not implement Serializable, and neither does its nested AnswersBean. No method derives one
 * field from another, so every value, including the total, is stored exactly as set.
 */
package com.velvatra.common.http.model.teachevaluate;

import java.util.List;

public class EvaluateDetailInfo {

    /**
     * The rk and pj prefixes mark two separate teachers, each with a name, a photo and a group
     * name. pjGroupName is a separate field from pjTeacherGroupName, and nothing here keeps the
     * two equal.
     */
    private String rkTeacherName;
    private String pjTeacherName;
    private String rkTeacherPhoto;
    private String pjTeacherPhoto;
    private String rkTeacherGroupName;
    private String pjTeacherGroupName;
    /**
     * Plain int with no named constants here; it is 0 both when unset and when set to 0.
     */
    private int confirm;
    private String pjGroupName;
    private String listenDate;
    private String section;
    private String className;
    private String course;
    private String topic;
    private String address;
    /**
     * Stored as given; nothing here sums the answer scores into it, so it can differ from them
     * when the two are set separately.
     */
    private int scoreTotal;
    private String listenRecord;
    private String suggestion;
    /**
     * These four ints hold whatever was set, default to 0 and have no range check.
     */
    private int homeworkCount;
    private int correctCount;
    private int teachingProcess;
    private int bjxf;
    /**
     * Kept separate from confirm; no code here ties a reason to any confirm value.
     */
    private String refuseReason;
    /**
     * Null when never set; getAnswers returns the stored list itself, so changes made through it
     * show up in this object.
     */
    private List<AnswersBean> answers;

    public String getRkTeacherName() {
        return rkTeacherName;
    }

    public void setRkTeacherName(String rkTeacherName) {
        this.rkTeacherName = rkTeacherName;
    }

    public String getPjTeacherName() {
        return pjTeacherName;
    }

    public void setPjTeacherName(String pjTeacherName) {
        this.pjTeacherName = pjTeacherName;
    }

    public String getRkTeacherPhoto() {
        return rkTeacherPhoto;
    }

    public void setRkTeacherPhoto(String rkTeacherPhoto) {
        this.rkTeacherPhoto = rkTeacherPhoto;
    }

    public String getPjTeacherPhoto() {
        return pjTeacherPhoto;
    }

    public void setPjTeacherPhoto(String pjTeacherPhoto) {
        this.pjTeacherPhoto = pjTeacherPhoto;
    }

    public String getRkTeacherGroupName() {
        return rkTeacherGroupName;
    }

    public void setRkTeacherGroupName(String rkTeacherGroupName) {
        this.rkTeacherGroupName = rkTeacherGroupName;
    }

    public String getPjTeacherGroupName() {
        return pjTeacherGroupName;
    }

    public void setPjTeacherGroupName(String pjTeacherGroupName) {
        this.pjTeacherGroupName = pjTeacherGroupName;
    }

    public int getConfirm() {
        return confirm;
    }

    public void setConfirm(int confirm) {
        this.confirm = confirm;
    }

    public String getPjGroupName() {
        return pjGroupName;
    }

    public void setPjGroupName(String pjGroupName) {
        this.pjGroupName = pjGroupName;
    }

    public String getListenDate() {
        return listenDate;
    }

    public void setListenDate(String listenDate) {
        this.listenDate = listenDate;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getScoreTotal() {
        return scoreTotal;
    }

    public void setScoreTotal(int scoreTotal) {
        this.scoreTotal = scoreTotal;
    }

    public String getListenRecord() {
        return listenRecord;
    }

    public void setListenRecord(String listenRecord) {
        this.listenRecord = listenRecord;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public int getHomeworkCount() {
        return homeworkCount;
    }

    public void setHomeworkCount(int homeworkCount) {
        this.homeworkCount = homeworkCount;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public int getTeachingProcess() {
        return teachingProcess;
    }

    public void setTeachingProcess(int teachingProcess) {
        this.teachingProcess = teachingProcess;
    }

    public int getBjxf() {
        return bjxf;
    }

    public void setBjxf(int bjxf) {
        this.bjxf = bjxf;
    }

    public String getRefuseReason() {
        return refuseReason;
    }

    public void setRefuseReason(String refuseReason) {
        this.refuseReason = refuseReason;
    }

    public List<AnswersBean> getAnswers() {
        return answers;
    }

    public void setAnswers(List<AnswersBean> answers) {
        this.answers = answers;
    }

    /**
     * Read-side answer entry that carries display text (question title and option name) and a
     * score, whereas SubmitEvaluationReq.AnswersBean carries only ids. The two nested classes
     * share a simple name, so code that uses both must qualify each by its outer class.
     */
    public static class AnswersBean {

        private String optionName;
        private String questionTitle;
        /**
         * Int per answer, 0 if unset; no code here checks its range.
         */
        private int score;

        public String getQuestionTitle() {
            return questionTitle;
        }

        public void setQuestionTitle(String questionTitle) {
            this.questionTitle = questionTitle;
        }

        public String getOptionName() {
            return optionName;
        }

        public void setOptionName(String optionName) {
            this.optionName = optionName;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }
    }
}
