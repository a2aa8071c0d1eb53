package com.velvatra.common.http.model.jilvmodel;

import java.io.Serializable;

/**
 * 纪律检查审批的请求体（submitJilvApproval）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class JilvApprovalSubmitInfo implements Serializable {
}
