package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 通知阅读统计列表（getInformStatisticsList）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class InformStatisticsListResp implements Serializable {
}
