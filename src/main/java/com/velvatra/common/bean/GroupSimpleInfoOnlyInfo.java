/*
 * Holds a group id and name with no setters or explicit constructor, so in this code only toString
 * reads them.
 */
package com.velvatra.common.bean;

public class GroupSimpleInfoOnlyInfo {

    private String groupId;
    private String groupName;

    @Override
    public String toString() {
        return "GroupSimpleInfoOnlyInfo{" +
                "groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                '}';
    }
}
