package com.velvatra.common.db.bean;

import java.io.Serializable;

/**
 * A class of the dorm lists (GET classes?type=).
 * Nothing in the app calls it; MyClassBedRoomCloudList caches lists of them.
 */
public class DormsDataChild implements Serializable {
}
