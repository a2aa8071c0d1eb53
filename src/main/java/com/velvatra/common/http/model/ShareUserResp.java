/*
 * One row of share data: account id, name and share count, where only the count can be changed
 * through a setter.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

public class ShareUserResp implements Serializable {
    private String accountId;
    private String name;
    /**
     * A String, not a number, so sorting or summing needs parsing first; setShareCount replaces
     * the whole value.
     */
    private String shareCount;

    public String getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public String getShareCount() {
        return shareCount;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    @Override
    public String toString() {
        return "ShareUserResp{" +
                "accountId='" + accountId + '\'' +
                ", name='" + name + '\'' +
                ", shareCount='" + shareCount + '\'' +
                '}';
    }
}
