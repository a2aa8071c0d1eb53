/*
 * A single boolean result that reads false when no value was supplied.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 提交评价或播放进度的结果。
 */
public class PriseCommitInfo implements Serializable {

    private boolean result;

    public boolean isResult() {
        return result;
    }
}
