package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 通知发布/接收范围的组织列表（getInformPulishOrg, getInformReceiveOrg）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class InformOrganizationResp implements Serializable {
}
