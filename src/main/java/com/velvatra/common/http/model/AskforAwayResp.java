/*
 * Holds a boolean result with a message, a portrait and an operate time string, all read-only;
 * unlike its neighbours it does not implement Serializable.
 */
package com.velvatra.common.http.model;

public class AskforAwayResp {
    private String portrait;
    private boolean result;
    private String msg;//说明
    private String operateTime;//接口调用的时间

    public String getPortrait() {
        return portrait;
    }

    public boolean isResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getOperateTime() {
        return operateTime;
    }
}
