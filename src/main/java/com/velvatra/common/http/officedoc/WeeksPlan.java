package com.velvatra.common.http.officedoc;

import java.io.Serializable;

/**
 * 实训室一周的占用计划（getWeeksPlan）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class WeeksPlan implements Serializable {
}
