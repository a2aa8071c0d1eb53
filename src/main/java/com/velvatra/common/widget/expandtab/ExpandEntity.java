package com.velvatra.common.widget.expandtab;

/**
 * One choice of an ExpandTabContentView: the label shown and the object it stands for.
 */
public class ExpandEntity {

    private final String label;
    private final Object realData;

    public ExpandEntity(String label, Object realData) {
        this.label = label;
        this.realData = realData;
    }

    public String getLabel() {
        return label;
    }

    public Object getRealData() {
        return realData;
    }
}
