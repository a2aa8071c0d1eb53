/*
 * Holds a course sort option as a read-only pair: its numeric rank id and its display name.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 课程排序方式（最新、最热……）。
 */
public class VeduRanks implements Serializable {

    private int rankId;
    private String name;

    public int getRankId() {
        return rankId;
    }

    public String getName() {
        return name;
    }
}
