/*
 * Read-only result of a user validation call, holding an account id and a credential key; with
 * getters only, both stay null unless assigned by other means.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 用户认证接口响应数据
 */
public class ValidateResp implements Serializable {
    private String accountId;  // 账号id
    private String key;  // 用户认证凭证

    public String getAccountId() {
        return accountId;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "ValidateResp{" +
                "accountId='" + accountId + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
