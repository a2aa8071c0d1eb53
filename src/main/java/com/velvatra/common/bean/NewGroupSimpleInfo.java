/*
 * Serializable group summary holding an id, a name, a member count, a list of GroupUserInfo and a
 * list of child groups as GroupSimpleInfoOnlyInfo.
 */
package com.velvatra.common.bean;

import java.io.Serializable;
import java.util.List;

public class NewGroupSimpleInfo implements Serializable {

    private String groupId;
    private String name;
    /**
     * Stored separately from the member list, so nothing here keeps it equal to
     * groupUserInfo.size(); it defaults to 0.
     */
    private int peopleNum;
    private List<GroupUserInfo> groupUserInfo;
    private List<GroupSimpleInfoOnlyInfo> childrens;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(int peopleNum) {
        this.peopleNum = peopleNum;
    }

    /**
     * Both list getters return the stored references, not copies.
     */
    public List<GroupUserInfo> getGroupUserInfo() {
        return groupUserInfo;
    }

    public void setGroupUserInfo(List<GroupUserInfo> groupUserInfo) {
        this.groupUserInfo = groupUserInfo;
    }

    public List<GroupSimpleInfoOnlyInfo> getChildrens() {
        return childrens;
    }

    public void setChildrens(List<GroupSimpleInfoOnlyInfo> childrens) {
        this.childrens = childrens;
    }

    @Override
    public String toString() {
        // Lists print through their own toString, so each child entry shows its groupId and
        // groupName.
        return "NewGroupSimpleInfo{" +
                "groupId='" + groupId + '\'' +
                ", name='" + name + '\'' +
                ", peopleNum=" + peopleNum +
                ", groupUserInfo=" + groupUserInfo +
                ", childrens=" + childrens +
                '}';
    }



}
