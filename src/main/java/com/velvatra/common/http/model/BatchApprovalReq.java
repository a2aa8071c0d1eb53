package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 批量审批的请求体（commitBatchApproval）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class BatchApprovalReq implements Serializable {
}
