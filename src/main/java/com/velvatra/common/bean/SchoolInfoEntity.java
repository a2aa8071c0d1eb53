package com.velvatra.common.bean;

/**
 * A school's settings (schools/{schoolId}/detail): whether teachers and students may upload their
 * own photo, "1" yes and "0" no.
 */
public class SchoolInfoEntity {

    private String isAllowUploadTea;
    private String isAllowUploadStu;

    public String getIsAllowUploadTea() {
        return isAllowUploadTea;
    }

    public String getIsAllowUploadStu() {
        return isAllowUploadStu;
    }
}
