package com.velvatra.common.http.trainroom;

import java.io.Serializable;

/**
 * 可选的实训室或会议室（getTrainRoom, getConferenceRoom）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class ChooseTrainRoom implements Serializable {
}
