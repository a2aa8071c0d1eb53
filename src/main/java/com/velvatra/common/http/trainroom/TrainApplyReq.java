package com.velvatra.common.http.trainroom;

import java.io.Serializable;

/**
 * 实训室预约的请求体（addTrainRoom）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class TrainApplyReq implements Serializable {
}
