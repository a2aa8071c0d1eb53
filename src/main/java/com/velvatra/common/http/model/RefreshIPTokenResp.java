package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 刷新 IP token 的应答（refreshIPToken）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class RefreshIPTokenResp implements Serializable {
}
