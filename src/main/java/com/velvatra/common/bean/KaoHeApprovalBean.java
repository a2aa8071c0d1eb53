package com.velvatra.common.bean;

/**
 * An assessment record to approve (class/audit/user/records.json, class/audit/record/{id}.json).
 * No screen in the app reads its fields.
 */
public class KaoHeApprovalBean {
}
