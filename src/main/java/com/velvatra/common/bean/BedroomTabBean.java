package com.velvatra.common.bean;

/**
 * A tab of the dorm patrol screen (dorm/patrol/v0.1/list.json). Nothing in the app calls it.
 */
public class BedroomTabBean {
}
