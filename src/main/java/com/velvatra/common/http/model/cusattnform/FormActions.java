/*
 * Holds one option of a single- or multiple-choice form item. Only selected has a setter, so a
 * screen can toggle it while name and value stay as they were received.
 */
package com.velvatra.common.http.model.cusattnform;

import java.io.Serializable;

/**
 * 表单选择项（单选/多选）的一项。selected is the local choice state.
 */
public class FormActions implements Serializable {

    private String name;
    private String value;
    private boolean selected;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
