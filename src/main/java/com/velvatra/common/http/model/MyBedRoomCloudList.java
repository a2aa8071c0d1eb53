/*
 * Wraps a list of DormsData. isEmpty treats a null list the same as an empty one, so callers can
 * test it before calling getInfos.
 */
package com.velvatra.common.http.model;

import com.velvatra.common.db.bean.DormsData;

import java.io.Serializable;
import java.util.List;

public class MyBedRoomCloudList implements Serializable {
    private List<DormsData> mInfos;

    public List<DormsData> getInfos() {
        return mInfos;
    }

    public void setInfos(List<DormsData> mInfos) {
        this.mInfos = mInfos;
    }
    public boolean isEmpty() {
        return mInfos == null || mInfos.isEmpty();
    }
}
