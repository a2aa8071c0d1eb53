/*
 * Read-only holder of a report id with its department and matter text; it has getters and toString
 * but no setters, so this class offers no way to change the values after construction.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class FlowsResp implements Serializable {
    @Override
    public String toString() {
        return "FlowsResp{" +
                "reportId=" + reportId +
                ", department='" + department + '\'' +
                ", matter='" + matter + '\'' +
                '}';
    }

    private int reportId;
    private String department;
    private String matter;

    public int getReportId() {
        return reportId;
    }

    public String getDepartment() {
        return department;
    }

    public String getMatter() {
        return matter;
    }
}
