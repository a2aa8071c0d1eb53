package com.velvatra.common.http.trainroom;

import java.io.Serializable;

/**
 * 实训室设备（getTrainRoomEquipment）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class Equipment implements Serializable {
}
