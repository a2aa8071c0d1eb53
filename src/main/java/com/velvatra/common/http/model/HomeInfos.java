/*
 * Holds lists of carousels, news, announcements and hot entries plus an approval task count. Each
 * list comes with a check that returns true when the list is null or has no elements, so callers
 * can test before iterating.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;
import java.util.List;

public class HomeInfos implements Serializable {
    private List<CarsouselInfo> carsousels;

    public boolean isNewsEmpty() {
        return news == null || news.isEmpty();
    }

    public List<NewsInfo> getNews() {
        return news;
    }

    private List<NewsInfo> news;

    public boolean isAnnouEmpty() {
        return annou == null || annou.isEmpty();
    }

    public List<AnnouncementInfo> getAnnou() {
        return annou;
    }

    private List<AnnouncementInfo> annou;

    public boolean isCarsouselsEmpty() {
        return carsousels == null || carsousels.isEmpty();
    }

    public List<CarsouselInfo> getCarsousels() {
        return carsousels;
    }

    public boolean isHotEmpty() {
        return hot == null || hot.isEmpty();
    }

    public List<HotMajorInfo> getHot() {
        return hot;
    }

    private List<HotMajorInfo> hot;

    public int getApprovalTask() {
        return approvalTask;
    }

    /**
     * Primitive int, so it reads 0 when never set.
     */
    private int approvalTask;
}
