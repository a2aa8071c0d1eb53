package com.velvatra.common.bean;

/**
 * A work plan's detail (workPlan/v0.1/get*PlanDetail/{id}). Nothing in the app calls it.
 */
public class WorkArrangeDetailsEntity {
}
