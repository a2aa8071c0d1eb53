package com.velvatra.veducloud.main.bean;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * A row of a sectioned list: a header (name, whether it has more children than shown, whether it
 * has none) or a content row wrapping an item (a category or a home function).
 */
public class MyBaseSectionData extends SectionEntity<Object> {

    private boolean isMore;
    private boolean sunNoData;

    public MyBaseSectionData(boolean isHeader, String header, boolean isMore) {
        super(isHeader, header);
        this.isMore = isMore;
    }

    public MyBaseSectionData(boolean isHeader, String header, boolean isMore, boolean sunNoData) {
        super(isHeader, header);
        this.isMore = isMore;
        this.sunNoData = sunNoData;
    }

    public MyBaseSectionData(Object t) {
        super(t);
    }

    public String getHeader() {
        return header;
    }

    public Object getT() {
        return t;
    }

    public boolean isMore() {
        return isMore;
    }

    public boolean isSunNoData() {
        return sunNoData;
    }

    /**
     * Rows are equal when both are headers with the same name, or both wrap the same item, so a
     * list can tell whether an item is already shown.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MyBaseSectionData)) {
            return false;
        }
        MyBaseSectionData other = (MyBaseSectionData) o;
        if (isHeader != other.isHeader) {
            return false;
        }
        return isHeader ? equal(header, other.header) : equal(t, other.t);
    }

    @Override
    public int hashCode() {
        Object key = isHeader ? header : t;
        return key == null ? 0 : key.hashCode();
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
