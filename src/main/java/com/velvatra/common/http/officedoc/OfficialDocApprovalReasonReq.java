package com.velvatra.common.http.officedoc;

import java.io.Serializable;

/**
 * 公文审批意见的请求体（updateOfficialDoc, submitOfficialDoc）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class OfficialDocApprovalReasonReq implements Serializable {
}
