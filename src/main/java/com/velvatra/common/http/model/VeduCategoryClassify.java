/*
 * Serializable model of one education-service category: id, name, type code, sort value and a
 * client-side flag for whether the entry is shown expanded. Id, name, type and the flag have
 * setters, while sort has only a getter.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 教育服务分类
 */
public class VeduCategoryClassify implements Serializable {
    private String categoryId;  // 分类id
    private String name;  // 分类名称
    private int type;  // 分类类型
    private long sort;  // 排序
    /**
     * Defaults to false, so a new category starts collapsed; the accessors isShow and setShow
     * follow the boolean bean pattern for a property named show.
     */
    private boolean isShow;  // 客户端缓存是否显示展开

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getSort() {
        return sort;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "VeduCategoryClassify{" +
                "categoryId='" + categoryId + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", sort=" + sort +
                ", isShow=" + isShow +
                '}';
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }
}
