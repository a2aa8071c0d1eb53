package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 教学日志统计的一条（getTeachLogStatistics）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class TeachLogStatisticsResp implements Serializable {
}
