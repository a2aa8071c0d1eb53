package com.velvatra.common.db.bean;

/**
 * A dorm patrol result (patrol/result/*). Nothing in the app calls these.
 */
public class Patrol {
}
