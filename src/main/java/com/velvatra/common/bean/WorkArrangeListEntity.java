package com.velvatra.common.bean;

/**
 * A row of the work plan lists (workPlan/v0.1/qry*Plans). Nothing in the app calls it.
 */
public class WorkArrangeListEntity {
}
