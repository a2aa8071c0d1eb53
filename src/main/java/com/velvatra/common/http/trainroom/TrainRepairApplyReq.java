package com.velvatra.common.http.trainroom;

import java.io.Serializable;

/**
 * 设备报修的请求体（addTrainRoomRepair）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class TrainRepairApplyReq implements Serializable {
}
