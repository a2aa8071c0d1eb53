package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 门卫出入记录列表（getDoorkeeperRecordList）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class DoorkeeperRecordListResp implements Serializable {
}
