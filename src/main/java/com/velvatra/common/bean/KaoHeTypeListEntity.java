package com.velvatra.common.bean;

import java.io.Serializable;

/**
 * A class-assessment item type or item (class/audit/type/item/{id}.json). icon is a Base64
 * image; score is the item's score text. checked is the local selection state. Passed between
 * screens as the "KEY_KAOHETYPE_ITEM" extra.
 */
public class KaoHeTypeListEntity implements Serializable {

    private String id;
    private String name;
    private String icon;
    private String score;
    private boolean checked;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getScore() {
        return score;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
