/*
 * Wraps a single id string, stored as dataId but exposed and printed under the name id.
 */
package com.velvatra.common.http.model;

public class IdResp {
    private String dataId;

    public String getId() {
        return dataId;
    }

    @Override
    public String toString() {
        return "IdResp{" +
                "id='" + dataId + '\'' +
                '}';
    }
}
