/*
 * Error payload with a numeric code, a request id, a user-facing errorMsg and a developer-facing
 * develMsg. The two fromJson overloads parse it with Gson, one from a JSONObject by way of its
 * string form and one from a raw string.
 */
package com.velvatra.common.http.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class ErrorResp {

    private int code;
    private String requestId;
    private String errorMsg; // 错误信息描述 用户可感知消息提示
    private String develMsg; // 开发调试异常信息 如：http-exception（http异常）, inner-error（内部错误）, biz-error（业务错误）

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getDevelMsg() {
        return develMsg;
    }

    public void setDevelMsg(String develMsg) {
        this.develMsg = develMsg;
    }

    public static ErrorResp fromJson(JSONObject json) {
        // A new Gson is built on each call; serializeNulls affects only writing, so absent keys
        // here leave code at 0 and the strings null.
        Gson gson = new GsonBuilder().serializeNulls().create();
        // Calls toString on json first, so a null JSONObject throws NullPointerException before
        // Gson runs.
        return gson.fromJson(json.toString(), ErrorResp.class);
    }
    public static ErrorResp fromJson(String json) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(json, ErrorResp.class);
    }

    @Override
    public String toString() {
        return "ErrorResp [code=" + code + ", requestId=" + requestId + ", errorMsg=" + errorMsg + ", develMsg="
                + develMsg + "]";
    }

}
