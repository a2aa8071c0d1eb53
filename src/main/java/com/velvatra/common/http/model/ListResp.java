package com.velvatra.common.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * 分页列表的通用外壳：{"total": 12, "rows": [...]}. total counts all rows on the server, not the
 * rows of this page. dataCollectingUrl is only sent by some lists (the 新生报到 flows) and is
 * null elsewhere.
 */
public class ListResp<T> implements Serializable {

    private int total;
    private List<T> rows;
    private String dataCollectingUrl;

    public int getTotal() {
        return total;
    }

    public List<T> getRows() {
        return rows;
    }

    public String getDataCollectingUrl() {
        return dataCollectingUrl;
    }
}
