/*
 * Adds its own dataCollectingUrl field and returns it from the inherited getter.
 */
package com.velvatra.common.http.model;

public class NewStuListResp<T> extends ListResp {

    private String dataCollectingUrl;

    @Override
    public String getDataCollectingUrl() {
        return dataCollectingUrl;
    }
}
