package com.velvatra.common.http.model.teachevaluate;

import java.io.Serializable;

/**
 * 听课评价问卷（getEvaluationQuestion）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class EvaluationQuestionInfo implements Serializable {
}
