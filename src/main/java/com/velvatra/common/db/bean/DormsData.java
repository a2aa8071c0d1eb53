package com.velvatra.common.db.bean;

import java.io.Serializable;

/**
 * A dorm room (teachers/{accountId}/dorms, dorms, dorms/list).
 * Nothing in the app calls these; MyBedRoomCloudList caches lists of them.
 */
public class DormsData implements Serializable {
}
