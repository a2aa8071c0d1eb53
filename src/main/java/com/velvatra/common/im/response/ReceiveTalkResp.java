package com.velvatra.common.im.response;

/**
 * 收到消息: the payload of a RECEIVE_TALK socket event. The chat screen only needs to know that
 * one arrived, and reloads the conversation.
 */
public class ReceiveTalkResp {
}
