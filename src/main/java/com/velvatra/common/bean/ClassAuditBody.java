package com.velvatra.common.bean;

/**
 * Body of PUT class/audit/record/{id}.json. Nothing in the app builds one.
 */
public class ClassAuditBody {
}
