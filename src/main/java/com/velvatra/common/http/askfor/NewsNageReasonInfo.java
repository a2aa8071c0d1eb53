/*
 * Carries a check status code, its reason text and an id as public mutable fields with no
 * accessors.
 */
package com.velvatra.common.http.askfor;

public class NewsNageReasonInfo {
    public int checkStatus;
    public String checkReason;
    public String id;
}
