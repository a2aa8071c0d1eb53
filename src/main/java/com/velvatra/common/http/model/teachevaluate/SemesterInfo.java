/*
 * Wraps the semester list in ListResp's rows and total. Each row is an id and a display name.
 */
package com.velvatra.common.http.model.teachevaluate;

import com.velvatra.common.http.model.ListResp;

import java.io.Serializable;

/**
 * 学期列表（rows, total come from ListResp）；第一条是当前学期。
 */
public class SemesterInfo extends ListResp<SemesterInfo.RowsBean> {

    /**
     * 一个学期。
     */
    public static class RowsBean implements Serializable {

        /**
         * Identifies the semester in later requests. name is only for display.
         */
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
