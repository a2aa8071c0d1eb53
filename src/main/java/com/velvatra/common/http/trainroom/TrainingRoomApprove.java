package com.velvatra.common.http.trainroom;

import java.io.Serializable;

/**
 * 实训室预约审批列表的一条（getTrainRoomApprovalList）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class TrainingRoomApprove implements Serializable {
}
