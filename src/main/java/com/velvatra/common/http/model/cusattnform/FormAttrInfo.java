/*
 * Holds label, placeholder and read-only text, a boolean flag and a list of FormActions, exposes
 * them through getters, and can be duplicated with clone.
 */
package com.velvatra.common.http.model.cusattnform;

import java.io.Serializable;
import java.util.List;

public class FormAttrInfo implements Serializable, Cloneable {


    private List<FormActions> actions;
    private boolean canNotFlag;
    private String label;
    private String placeholder;
    private String readOnly;


    public List<FormActions> getActions() {
        return actions;
    }

    public boolean isCanNotFlag() {
        return canNotFlag;
    }

    public void setActions(List<FormActions> actions) {
        this.actions = actions;
    }

    public String getLabel() {
        return label;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getReadOnly() {
        return readOnly;
    }


    /**
     * The copy is shallow: both objects point at the same actions list, so adding to it through
     * one shows in the other until setActions gives one of them a new list.
     */
    @Override
    public FormAttrInfo clone() {
        FormAttrInfo o = null;
        try {
            o = (FormAttrInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
