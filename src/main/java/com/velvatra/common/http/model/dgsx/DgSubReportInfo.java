/*
 * Write-side counterpart of DgReportInfo: it uses the same field names for the parts a student
 * writes, and has setters only.
 */
package com.velvatra.common.http.model.dgsx;

import java.io.Serializable;

/**
 * 提交或修改实习报告的请求体。id is set only when an existing report is changed.
 */
public class DgSubReportInfo implements Serializable {

    /**
     * Null means a new report. A value means the report with that id is replaced.
     */
    private String id;
    /**
     * Uses the same codes as DgReportInfo.type: 1, 2 or 3. Because it is a primitive int, it stays
     * 0 unless it is set.
     */
    private int type;
    private String reportName;
    private String content;
    /**
     * Joins every image address with commas into one string, in the same form DgReportInfo.imgUrls
     * is read back.
     */
    private String imgUrls;
    private String startTime;
    private String endTime;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImgUrls(String imgUrls) {
        this.imgUrls = imgUrls;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
