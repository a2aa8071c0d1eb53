package com.velvatra.common.http.trainroom;

import java.io.Serializable;

/**
 * 我的实训室预约列表的一条（getTrainRoomList）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class TrainingRoomApply implements Serializable {
}
