package com.velvatra.common.im.response;

/**
 * 发送消息的回执: the socket's ack of a SEND_TALK, {"result": true} when the message was taken.
 */
public class SendTalkResp {

    private boolean result;

    public boolean isResult() {
        return result;
    }
}
