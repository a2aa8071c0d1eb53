package com.velvatra.common.http.trainroom;

import java.io.Serializable;

/**
 * 设备报修审批列表的一条（getTrainRoomRepairApprovalList）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class DeReApprovalDto implements Serializable {
}
