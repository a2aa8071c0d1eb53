/*
 * Read-only bundle of home screen content: a carousel list, single news and announcement items,
 * and a list of hot major entries, all exposed through getters with no setters in this class.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;
import java.util.List;

public class HomeInfo implements Serializable {

    private List<CarsouselInfo> carsouselInfo;
    private NewsInfo newsBaseInfo;
    private AnnouncementInfo announcementBaseInfo;
    private List<HotMajorInfo> hotMajor;

    public List<CarsouselInfo> getCarsouselInfo() {
        return carsouselInfo;
    }

    public NewsInfo getNewsBaseInfo() {
        return newsBaseInfo;
    }

    public AnnouncementInfo getAnnouncementBaseInfo() {
        return announcementBaseInfo;
    }

    public List<HotMajorInfo> getHotMajor() {
        return hotMajor;
    }

    /**
     * Relies on each element's own toString, so the output is only as detailed as CarsouselInfo,
     * NewsInfo, AnnouncementInfo and HotMajorInfo make it.
     */
    @Override
    public String toString() {
        return "HomeInfo [carsouselInfo=" + carsouselInfo
                + ", newsBaseInfo=" + newsBaseInfo
                + ", announcementBaseInfo=" + announcementBaseInfo
                + ", hotMajor=" + hotMajor + "]";
    }

}
