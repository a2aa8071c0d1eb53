package com.velvatra.common.http.trainroom;

import java.io.Serializable;

/**
 * 实训室预约审批意见的请求体（submitTrainRoom）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class TrainApprovalReasonReq implements Serializable {
}
