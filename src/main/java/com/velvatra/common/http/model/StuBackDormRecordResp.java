package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 学生归寝记录（getStuBackDormRecord）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class StuBackDormRecordResp implements Serializable {
}
