/*
 * Serializable wrapper around a list of AllClassResp; the setter stores and the getter returns the
 * same reference, without copying it.
 */
package com.velvatra.common.http.model.schoollive;

import com.velvatra.common.http.model.AllClassResp;

import java.io.Serializable;
import java.util.List;

public class MyClassBedCloudList implements Serializable {
    private List<AllClassResp> mInfos;

    public List<AllClassResp> getInfos() {
        return mInfos;
    }

    public void setInfos(List<AllClassResp> infos) {
        mInfos = infos;
    }

    /**
     * Treats a null list the same as an empty one.
     */
    public boolean isEmpty() {
        return mInfos == null || mInfos.isEmpty();
    }
}
