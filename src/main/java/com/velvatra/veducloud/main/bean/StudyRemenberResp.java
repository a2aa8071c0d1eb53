/*
 * Serializable page of recent study records: paging numbers plus the Browse rows returned.
 */
package com.velvatra.veducloud.main.bean;

import com.velvatra.common.http.model.Browse;

import java.io.Serializable;
import java.util.List;

/**
 * 最近学习记录列表实体
 */

public class StudyRemenberResp implements Serializable{
    public int pageSize;
    public int pageNum;
    public int total;
    public List<Browse> rows;
}
