/*
 * Holds one internship report for reading. It has getters only, so nothing in the class changes a
 * report after it arrives. The student fields let a teacher's list show who wrote it.
 */
package com.velvatra.common.http.model.dgsx;

import java.io.Serializable;

/**
 * 实习日报/周报/月报。type: 1 日报, 2 周报, 3 月报. status 1: 已评价.
 * imgUrls is a comma separated list; times are "yyyy-MM-dd HH:mm:ss".
 */
public class DgReportInfo implements Serializable {

    private String id;
    /**
     * Only 1, 2 and 3 are named above. Any other value falls outside the listed report kinds.
     */
    private int type;
    private int status;
    private String reportName;
    private String content;
    /**
     * Java's split(",") on "a.jpg,b.jpg" gives two entries, but on an empty string it gives one
     * empty entry, not zero.
     */
    private String imgUrls;
    /**
     * startTime and endTime bound the period the report covers, kept as text in the format given
     * above.
     */
    private String startTime;
    private String endTime;
    private String createTime;
    private String studentName;
    private String studentPhoto;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getReportName() {
        return reportName;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrls() {
        return imgUrls;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getStudentPhoto() {
        return studentPhoto;
    }
}
