package com.velvatra.common.bean;

/**
 * A row of the appeal approval lists (appealFlow/v0.1/list/processing|processed). No screen in
 * the app reads its fields.
 */
public class ErrorKaoQinApprovalBean {
}
