package com.melmevex.gwifi.library.util;

import java.nio.charset.Charset;

/**
 * The portal's answer: a result code (0 success), its message, and data, itself a JSON text.
 */
public class CommonMsg {
    private Integer resultCode;
    private String resultMsg;
    private String data;

    /** Null when the bytes are not such an answer. */
    public static CommonMsg deSerializeJson(byte[] json) {
        try {
            CommonMsg msg = JsonUtil2.fromJson(new String(json, Charset.forName("UTF-8")), CommonMsg.class);
            return msg == null || msg.resultCode == null ? null : msg;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public Integer getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getData() {
        return data;
    }
}
