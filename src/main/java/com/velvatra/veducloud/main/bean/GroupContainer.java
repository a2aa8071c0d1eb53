package com.velvatra.veducloud.main.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of items under one id and name, e.g. a course's downloaded videos.
 */
public class GroupContainer<T> {

    private int groupId;
    private String groupName;
    private final List<T> childList = new ArrayList<>();

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Never null; callers add to it directly.
     */
    public List<T> getChildList() {
        return childList;
    }
}
