/*
 * Serializable request object built with setters before an evaluation is submitted. It carries the
 * rk teacher, semester, group and wj ids, the lesson context, the free-text record and suggestion,
 * int counts and scores, and a list of chosen options per question. Its nested AnswersBean is also
 * Serializable and answers is declared as ArrayList, so the whole object graph can be serialized
 * once filled. No method validates or derives values; each getter returns exactly what its setter
 * stored.
 */
package com.velvatra.common.http.model.teachevaluate;

import java.io.Serializable;
import java.util.ArrayList;

public class SubmitEvaluationReq implements Serializable
{

    private String rkTeacherId;
    private String semesterId;
    /**
     * Int with no named constants here; it stays 0 if setPjType is never called, so an unset
     * request cannot be told apart from one set to 0.
     */
    private int pjType;
    private String groupId;
    private String wjId;
    private String listenDate;
    private String sectionId;
    private String classId;
    private String course;
    private String topic;
    private String address;
    private String listenRecord;
    private String suggestion;
    private int homeworkCount;
    private int correctCount;
    /**
     * Set by the caller and not computed from answers, so it stays 0 unless setScoreTotal is
     * called.
     */
    private int scoreTotal;
    private int teachingProcess;
    private int bjxf;
    /**
     * Ids and their display names are separate fields (sectionId with sectionName, classId with
     * className, rkTeacherId with rkTeacherName), and nothing here keeps each pair consistent, so
     * the caller must set both.
     */
    private String sectionName;
    private String className;
    private String rkTeacherName;
    private String pjGroupName;
    /**
     * Declared as ArrayList, not List; setAnswers stores the given list itself, so later changes
     * the caller makes to that list show up in this request.
     */
    private ArrayList<AnswersBean> answers;

    public String getRkTeacherId() {
        return rkTeacherId;
    }

    public void setRkTeacherId(String rkTeacherId) {
        this.rkTeacherId = rkTeacherId;
    }

    public String getSemesterId() {
        return semesterId;
    }

    public void setSemesterId(String semesterId) {
        this.semesterId = semesterId;
    }

    public int getPjType() {
        return pjType;
    }

    public void setPjType(int pjType) {
        this.pjType = pjType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getWjId() {
        return wjId;
    }

    public void setWjId(String wjId) {
        this.wjId = wjId;
    }

    public String getListenDate() {
        return listenDate;
    }

    public void setListenDate(String listenDate) {
        this.listenDate = listenDate;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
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

    public int getScoreTotal() {
        return scoreTotal;
    }

    public void setScoreTotal(int scoreTotal) {
        this.scoreTotal = scoreTotal;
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

    public ArrayList<AnswersBean> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<AnswersBean> answers) {
        this.answers = answers;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getRkTeacherName() {
        return rkTeacherName;
    }

    public void setRkTeacherName(String rkTeacherName) {
        this.rkTeacherName = rkTeacherName;
    }

    public String getPjGroupName() {
        return pjGroupName;
    }

    public void setPjGroupName(String pjGroupName) {
        this.pjGroupName = pjGroupName;
    }

    /**
     * Each entry is one chosen option, identified by ids only. Nothing prevents two entries with
     * the same questionId, so any uniqueness is up to the code that fills the list.
     */
    public static class AnswersBean implements Serializable{

        private String questionId;
        private String optionId;
        /**
         * Like the other two ids, this one is null if its setter is not called, and no check here
         * requires it.
         */
        private String questionParentId;

        public String getQuestionParentId() {
            return questionParentId;
        }

        public void setQuestionParentId(String questionParentId) {
            this.questionParentId = questionParentId;
        }

        public String getQuestionId() {
            return questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public String getOptionId() {
            return optionId;
        }

        public void setOptionId(String optionId) {
            this.optionId = optionId;
        }
    }
}
