package com.velvatra.common.db.bean;

/**
 * A class of a teacher (teachers/{accountId}/classes). Nothing in the app calls it.
 */
public class ReferClassRoomData {
}
