/*
 * Wraps a list of DormsDataChild rows with a setter and a getter. isEmpty returns true both for a
 * null list and for an empty one.
 */
package com.velvatra.common.http.model;

import com.velvatra.common.db.bean.DormsDataChild;

import java.io.Serializable;
import java.util.List;

public class MyClassBedRoomCloudList implements Serializable {
    private List<DormsDataChild> mInfos;

    public List<DormsDataChild> getInfos() {
        return mInfos;
    }

    public void setInfos(List<DormsDataChild> mInfos) {
        this.mInfos = mInfos;
    }

    public boolean isEmpty() {
        return mInfos == null || mInfos.isEmpty();
    }
}
