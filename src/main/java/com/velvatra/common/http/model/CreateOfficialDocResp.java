package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 创建公文的应答（createOfficialDoc）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class CreateOfficialDocResp implements Serializable {
}
