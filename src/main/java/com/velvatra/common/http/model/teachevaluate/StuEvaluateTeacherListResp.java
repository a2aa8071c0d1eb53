package com.velvatra.common.http.model.teachevaluate;

import com.velvatra.common.http.model.ListResp;

import java.io.Serializable;

/**
 * 学生评教：待评价或已评价的老师（rows, total come from ListResp）。
 */
public class StuEvaluateTeacherListResp extends ListResp<StuEvaluateTeacherListResp.RowsBean> {

    /**
     * 一位老师。recordId is the saved evaluation, set in the 已评价 list. Passed in an intent.
     */
    public static class RowsBean implements Serializable {

        private String teacherId;
        private String teacherName;
        private String photo;
        private String recordId;

        public String getTeacherId() {
            return teacherId;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getPhoto() {
            return photo;
        }

        public String getRecordId() {
            return recordId;
        }
    }
}
