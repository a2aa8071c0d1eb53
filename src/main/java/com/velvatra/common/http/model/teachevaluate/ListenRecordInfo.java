/*
 * Serializable holder for two free-text fields and four int ratings, each with a plain getter and
 * setter and no validation or conversion. Nothing here copies these values into
 * SubmitEvaluationReq, whose text and int fields have other names, so any transfer is written
 * field by field by callers.
 */
package com.velvatra.common.http.model.teachevaluate;

import java.io.Serializable;

/**
 * des 听课记录详细信息
 */
public class ListenRecordInfo implements Serializable {

    private String listenRecordContent;//听课记录内容
    private String suggestionContent;//意见及建议
    /**
     * These four int fields default to 0, so a rating that was never set cannot be told apart from
     * one set to 0.
     */
    private int homeworkAmount;//课堂作业量
    private int correctionWork;//作业批改情况
    private int teachingSchedule;//教学进程
    private int classStyle;

    public String getListenRecordContent() {
        return listenRecordContent;
    }

    public void setListenRecordContent(String listenRecordContent) {
        this.listenRecordContent = listenRecordContent;
    }

    public String getSuggestionContent() {
        return suggestionContent;
    }

    public void setSuggestionContent(String suggestionContent) {
        this.suggestionContent = suggestionContent;
    }

    public int getHomeworkAmount() {
        return homeworkAmount;
    }

    public void setHomeworkAmount(int homeworkAmount) {
        this.homeworkAmount = homeworkAmount;
    }

    public int getCorrectionWork() {
        return correctionWork;
    }

    public void setCorrectionWork(int correctionWork) {
        this.correctionWork = correctionWork;
    }

    public int getTeachingSchedule() {
        return teachingSchedule;
    }

    public void setTeachingSchedule(int teachingSchedule) {
        this.teachingSchedule = teachingSchedule;
    }

    public int getClassStyle() {
        return classStyle;
    }

    public void setClassStyle(int classStyle) {
        this.classStyle = classStyle;
    }
}
