package com.velvatra.common.http.attendance;

import java.io.Serializable;

/**
 * 修改考勤状态的请求体（updateCunces）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class StatusReq implements Serializable {
}
