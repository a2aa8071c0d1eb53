package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 教学日志的课堂风格/自我评价选项（getClassStyleList, getSelfEvaluation）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class TeachLogItemInfo implements Serializable {
}
