package com.velvatra.common.http.model;

import java.util.List;

/**
 * 最近学习记录的一页。The fields are those of veducloud.main.bean.StudyRemenberResp, which has
 * them public; this name adds the accessors its callers use.
 */
public class StudyRemenberResp extends com.velvatra.veducloud.main.bean.StudyRemenberResp {

    public List<Browse> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }
}
