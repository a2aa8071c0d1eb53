package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 新建或修改通知的请求体（createNewInform, updateInform）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class InformSubmitReq implements Serializable {
}
