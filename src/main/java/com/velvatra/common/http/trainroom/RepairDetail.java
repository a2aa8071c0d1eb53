package com.velvatra.common.http.trainroom;

import java.io.Serializable;

/**
 * 设备报修详情（getTrainRepairDetail）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class RepairDetail implements Serializable {
}
