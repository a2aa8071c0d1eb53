package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 教学日志详情（getTeachLogDetail）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class TeachLogDetailResp implements Serializable {
}
