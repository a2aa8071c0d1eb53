package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 通知公告的分页列表（rows, total come from ListResp）. getInformDetail answers with one RowsBean;
 * its callers only look at whether the request succeeded.
 */
public class InformListResp extends ListResp<InformListResp.RowsBean> {

    public static class RowsBean implements Serializable {
    }
}
