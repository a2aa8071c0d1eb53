package com.velvatra.common.http.askfor;

import java.io.Serializable;

/**
 * 教师请假审批意见的请求体（submitTeacherAskForReason）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class TeacherApprovalReasonReq implements Serializable {
}
