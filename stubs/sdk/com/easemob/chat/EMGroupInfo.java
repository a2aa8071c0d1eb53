/*
 * Stand-in for the Easemob chat SDK 2.x (not served by any registry): the id and name of a
 * group, as a group search lists it; it can travel in an Intent.
 */
package com.easemob.chat;

import java.io.Serializable;

public class EMGroupInfo implements Serializable {

    private final String groupId;
    private String groupName;

    public EMGroupInfo(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
