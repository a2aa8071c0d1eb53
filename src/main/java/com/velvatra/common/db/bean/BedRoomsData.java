package com.velvatra.common.db.bean;

/**
 * A dorm building or floor (dorms/buildings, dorms/buildings/single). Nothing in the app calls these.
 */
public class BedRoomsData {
}
