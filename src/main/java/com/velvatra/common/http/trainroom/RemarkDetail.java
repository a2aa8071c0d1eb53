package com.velvatra.common.http.trainroom;

import java.io.Serializable;

/**
 * 实训室使用备注详情（getTrainRemarkDetail）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class RemarkDetail implements Serializable {
}
