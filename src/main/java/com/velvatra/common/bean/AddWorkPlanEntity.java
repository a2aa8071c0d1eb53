package com.velvatra.common.bean;

/**
 * Body of POST workPlan/v0.1/addWorkPlan. Nothing in the app builds one.
 */
public class AddWorkPlanEntity {
}
