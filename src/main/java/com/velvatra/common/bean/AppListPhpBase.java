package com.velvatra.common.bean;

/**
 * Answer of the on-duty count service (getOndutyCount). Nothing in the app calls it.
 */
public class AppListPhpBase {
}
