/*
 * Read-only, serializable tag entry holding a name and an int tag id; toString prints both under
 * the label VeduRanks.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 教育服务标签列表
 */
public class VeduTags implements Serializable {
    private String name;
    private int tagId;

    public String getName() {
        return name;
    }

    public int getTagId() {
        return tagId;
    }

    @Override
    public String toString() {
        return "VeduRanks{" +
                "name='" + name + '\'' +
                ", tagId=" + tagId +
                '}';
    }
}
