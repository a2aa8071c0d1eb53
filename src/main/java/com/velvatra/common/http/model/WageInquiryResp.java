/*
 * Read-only, serializable wage inquiry result: the employee's name, photo, department and job
 * number, plus a list of title and value wage lines held in WagesDeatal. All values are kept as
 * strings, with no arithmetic or formatting done here.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * 工资查询响应数据
 */
public class WageInquiryResp implements Serializable {
    private String name;  // 姓名
    private String photo;  // 头像
    private String deptName;  // 部门
    private String jobNumber;  // 工号
    private List<WagesDeatal> wagesDetail;  // 工资数据

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getDeptName() {
        return deptName;
    }

    /**
     * Returns the jobNumber field; toString likewise labels this value jobName.
     */
    public String getJobName() {
        return jobNumber;
    }

    @Override
    public String toString() {
        return "WageInquiryResp{" +
                "name='" + name + '\'' +
                ", photo='" + photo + '\'' +
                ", deptName='" + deptName + '\'' +
                ", jobName='" + jobNumber + '\'' +
                ", wagesDeatal=" + wagesDetail +
                '}';
    }

    public List<WagesDeatal> getWagesDeatal() {
        return wagesDetail;
    }

    /**
     * Each line pairs a label with its value as text, so amounts are not parsed into numbers.
     */
    public static class WagesDeatal implements Serializable{
        private String title;  // 工资明细标题
        private String value;  // 工资明细数据

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }
    }
}
