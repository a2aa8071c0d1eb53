/*
 * The request body a student sends to submit an evaluation. It takes the questionnaire id, the
 * teacher, a score total, a written suggestion and one answer per question.
 */
package com.velvatra.common.http.model.teachevaluate;

import java.io.Serializable;
import java.util.List;

/**
 * 学生提交评教的请求体。
 */
public class StuSubmitEvaluationReq implements Serializable {

    private String teacherId;
    private String wjId;
    /**
     * The client sends this sum. Nothing here works it out from answers, so it must agree with the
     * options that were chosen.
     */
    private int scoreTotal;
    private String suggestion;
    private List<AnswersBean> answers;

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setWjId(String wjId) {
        this.wjId = wjId;
    }

    public void setScoreTotal(int scoreTotal) {
        this.scoreTotal = scoreTotal;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    /**
     * Each entry pairs a questionId with the chosen optionId, reusing the teachers' answer shape
     * through the subclass below.
     */
    public void setAnswers(List<AnswersBean> answers) {
        this.answers = answers;
    }

    /**
     * The same questionId/optionId pair as the teachers' SubmitEvaluationReq.AnswersBean.
     */
    public static class AnswersBean extends SubmitEvaluationReq.AnswersBean {
    }
}
