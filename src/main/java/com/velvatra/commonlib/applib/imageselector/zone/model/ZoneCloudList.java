/*
 * Serializable holder for a list of ZoneSchoolList entries, where isEmpty reports true for both a
 * null list and an empty one.
 */
package com.velvatra.commonlib.applib.imageselector.zone.model;

import com.velvatra.common.http.zone.ZoneSchoolList;

import java.io.Serializable;
import java.util.List;

public class ZoneCloudList implements Serializable {

    private List<ZoneSchoolList> lists;

    public List<ZoneSchoolList> getLists() {
        return lists;
    }

    public void setLists(List<ZoneSchoolList> lists) {
        this.lists = lists;
    }

    public boolean isEmpty() {
        return lists == null || lists.isEmpty();
    }
}
