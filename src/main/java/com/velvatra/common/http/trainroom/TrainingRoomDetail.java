package com.velvatra.common.http.trainroom;

import java.io.Serializable;

/**
 * 实训室预约详情（getTrainRoomDetail）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class TrainingRoomDetail implements Serializable {
}
