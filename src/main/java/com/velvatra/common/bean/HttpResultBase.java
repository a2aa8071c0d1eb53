package com.velvatra.common.bean;

/**
 * Envelope of the newer platform services: {"success": true, "msg": "...", "data": ...}. The
 * payload type is given by the Retrofit call, e.g. HttpResultBase&lt;ArrayList&lt;NewGroupSimpleInfo&gt;&gt;.
 */
public class HttpResultBase<T> {

    private boolean success;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "HttpResultBase{" +
                "success=" + success +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
