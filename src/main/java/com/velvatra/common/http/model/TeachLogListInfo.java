package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 教学日志列表的一条（getTeachLogList, getTeachAttendanceList）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class TeachLogListInfo implements Serializable {
}
