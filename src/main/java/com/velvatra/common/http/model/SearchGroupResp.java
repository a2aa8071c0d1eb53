/*
 * One public group found by a name search: its id and display name, both read-only strings.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 按名称搜索到的公开群。
 */
public class SearchGroupResp implements Serializable {

    private String groupId;
    private String groupName;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
