package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 提交或修改教学日志的应答（submitTeachLog, modifyTeachLog）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class SubmitTeachLogResp implements Serializable {
}
