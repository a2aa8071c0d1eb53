package com.velvatra.common.http.trainroom;

import java.io.Serializable;

/**
 * 设备报修列表的一条（getTrainRoomRepairList）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class DeReReleaseDto implements Serializable {
}
