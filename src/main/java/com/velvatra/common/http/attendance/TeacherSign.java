package com.velvatra.common.http.attendance;

import java.io.Serializable;

/**
 * 教师签到及备注（Sign, getSign, cimmitRemark）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class TeacherSign implements Serializable {
}
