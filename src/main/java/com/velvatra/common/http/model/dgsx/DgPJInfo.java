package com.velvatra.common.http.model.dgsx;

import java.io.Serializable;

/**
 * 教师评价实习报告的请求体（submitPJ）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class DgPJInfo implements Serializable {
}
