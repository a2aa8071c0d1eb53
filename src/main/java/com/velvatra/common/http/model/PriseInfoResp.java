/*
 * Paging comes from ListResp; this class only fixes the row type, so getRows yields PriseInfo
 * items and getTotal gives the server-wide count.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 课程评价的分页列表（rows, total come from ListResp）。
 */
public class PriseInfoResp extends ListResp<PriseInfoResp.PriseInfo> {

    /**
     * 一条评价。score is text such as "4.0"; sex 1 is male.
     */
    public static class PriseInfo implements Serializable {

        private String userName;
        private String photo;
        /**
         * As an int, this is 0 when absent.
         */
        private int sex;
        /**
         * Kept as text, so a caller that turns "4.0" into a rating must parse it itself.
         */
        private String score;
        private String comments;
        private String createTime;

        public String getUserName() {
            return userName;
        }

        public String getPhoto() {
            return photo;
        }

        public int getSex() {
            return sex;
        }

        public String getScore() {
            return score;
        }

        public String getComments() {
            return comments;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
