/*
 * Job posting details: id, title, dates, company, salary, location, description, requirements,
 * counts, application state and tags. Some fields have setters, while others, such as county,
 * applyCount, hiringNum, endDate and applyOrNot, have only getters.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;
import java.util.List;

public class JobsResp implements Serializable {

    /**
     * jobId is reached through two sets of names: getJobId and getId both return it, and setId is
     * the only setter that writes it.
     */
    private String jobId;
    private String title;
    private String date;
    private String companyName;
    private String salary;
    private String county;
    private String loc;
    private String desc;
    private String requires;
    /**
     * applyCount and hiringNum are primitive ints that read 0 when unset.
     */
    private int applyCount;
    private int hiringNum;
    private String endDate;
    /**
     * Boxed Boolean, so besides true and false it can be null when no value was given; unboxing
     * the result of getApplyOrNot in a condition would then throw NullPointerException.
     */
    private Boolean applyOrNot;
    private List<String> tags;

    public String getJobId() {
        return jobId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getId() {
        return jobId;
    }

    public void setId(String id) {
        this.jobId = id;
    }

    public String getCounty() {
        return county;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getRequires() {
        return requires;
    }

    public void setRequires(String requires) {
        this.requires = requires;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    /**
     * Returns the list itself, so changes the caller makes to it show up in this object.
     */
    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getApplyCount() {
        return applyCount;
    }

    public int getHiringNum() {
        return hiringNum;
    }

    public String getEndDate() {
        return endDate;
    }

    public Boolean getApplyOrNot() {
        return applyOrNot;
    }

    /**
     * Lists every field, including tags, whose elements print through List's own toString as
     * bracketed, comma-separated values.
     */
    @Override
    public String toString() {
        return "JobsResp{" +
                "jobId='" + jobId + '\'' +
                ", title='" + title + '\'' +
                ", date='" + date + '\'' +
                ", companyName='" + companyName + '\'' +
                ", salary='" + salary + '\'' +
                ", tags=" + tags +
                ", county='" + county + '\'' +
                ", loc='" + loc + '\'' +
                ", desc='" + desc + '\'' +
                ", requires='" + requires + '\'' +
                ", applyCount=" + applyCount +
                ", hiringNum=" + hiringNum +
                ", endDate=" + endDate +
                ", applyOrNot=" + applyOrNot +
                '}';
    }
}
