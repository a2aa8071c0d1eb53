package com.velvatra.common.db.bean;

/**
 * A building/floor condition (dorms/condition). Nothing in the app calls it.
 */
public class ClassDataChild {
}
