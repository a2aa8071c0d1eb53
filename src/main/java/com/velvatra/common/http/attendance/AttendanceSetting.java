package com.velvatra.common.http.attendance;

import java.io.Serializable;

/**
 * 教师考勤设置（getTeacherAttendacnceSetting）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class AttendanceSetting implements Serializable {
}
