package com.velvatra.common.http.conference;

import java.io.Serializable;

/**
 * 会议室审批列表的一条（getConferenceRoomApproveList）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class MRAApprovalDto implements Serializable {
}
