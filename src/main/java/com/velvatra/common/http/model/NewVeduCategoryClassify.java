/*
 * Holds the whole category tree at once. The top level has a name and children, and each child
 * repeats the same shape through its own children list, so the data, not the types, sets the
 * depth. In the child class, fields the screen fills sit beside the fields the server sends.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * 课程分类树（一次请求返回全部）：顶级分类及其子分类。
 */
public class NewVeduCategoryClassify implements Serializable {

    private String name;
    /**
     * Top-level children are of the nested type, never of this outer class.
     */
    private List<NewVeduCategoryClassifySunEnity> children;

    public String getName() {
        return name;
    }

    public List<NewVeduCategoryClassifySunEnity> getChildren() {
        return children;
    }

    /**
     * 二级或三级分类。key, headKey and sumIndex are set by the list screen,
     * not by the server: key = header name + own name, headKey = header name, sumIndex = rows shown.
     */
    public static class NewVeduCategoryClassifySunEnity implements Serializable {

        private String categoryId;
        private String name;
        /**
         * This field makes the type recursive: a second-level entry holds its third-level entries
         * here, and a leaf's list stays null when nothing was sent.
         */
        private List<NewVeduCategoryClassifySunEnity> children;
        private String key;
        private String headKey;
        /**
         * As an int, this reads 0 until the list screen sets it.
         */
        private int sumIndex;

        public String getCategoryId() {
            return categoryId;
        }

        public String getName() {
            return name;
        }

        public List<NewVeduCategoryClassifySunEnity> getChildren() {
            return children;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getHeadKey() {
            return headKey;
        }

        public void setHeadKey(String headKey) {
            this.headKey = headKey;
        }

        public int getSumIndex() {
            return sumIndex;
        }

        public void setSumIndex(int sumIndex) {
            this.sumIndex = sumIndex;
        }
    }
}
