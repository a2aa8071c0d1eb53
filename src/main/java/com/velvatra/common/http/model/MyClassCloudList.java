/*
 * Wraps a list of AllClassResp items; isEmpty is true when the list was never set or holds no
 * items.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;
import java.util.List;

public class MyClassCloudList implements Serializable {
    private List<AllClassResp> mInfos;

    public List<AllClassResp> getInfos() {
        return mInfos;
    }

    public void setInfos(List<AllClassResp> mInfos) {
        this.mInfos = mInfos;
    }

    public boolean isEmpty() {
        return mInfos == null || mInfos.isEmpty();
    }
}
