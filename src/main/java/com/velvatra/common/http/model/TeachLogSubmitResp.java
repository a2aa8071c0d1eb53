package com.velvatra.common.http.model;

/**
 * 提交教学日志响应
 *
 */
public class TeachLogSubmitResp {
}
