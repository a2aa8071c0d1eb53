package com.velvatra.common.bean;

import com.google.gson.Gson;

/**
 * Error body of the newer services, {"success": false, "msg": "..."}. ErrorParseHelper toasts msg
 * when success is false.
 */
public class ErroRespEntity {

    private boolean success;
    private String msg;

    /**
     * A null json gives null; malformed text throws JsonSyntaxException.
     */
    public static ErroRespEntity fromJson(String json) {
        return new Gson().fromJson(json, ErroRespEntity.class);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
