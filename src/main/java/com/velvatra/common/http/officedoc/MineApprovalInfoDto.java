package com.velvatra.common.http.officedoc;

import java.io.Serializable;

/**
 * 我的公文审批列表的一条（getOfficialDocApprovalList）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class MineApprovalInfoDto implements Serializable {
}
