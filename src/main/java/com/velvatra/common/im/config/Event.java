/*
 * Socket.IO event names, each built as a numeric prefix, a colon and the shared talk code.
 */
package com.velvatra.common.im.config;

public class Event {
    //接受消息
    public static final String RECEIVE_TALK = Event.XMS + ":" + Event.TALK;
    //发送消息
    public static final String SEND_TALK =  Event.XMSAPP + ":" + Event.TALK;
    private static final int XMS = 1001;
    private static final int XMSAPP = 1002;
    private static final int TALK = 690001;
}
