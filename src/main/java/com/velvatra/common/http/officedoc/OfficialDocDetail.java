package com.velvatra.common.http.officedoc;

import java.io.Serializable;

/**
 * 公文详情及流程节点（getNodes, getOfficialDocDetail）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class OfficialDocDetail implements Serializable {
}
