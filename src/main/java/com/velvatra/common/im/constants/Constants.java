/*
 * Codes used in chat messages and queries, plus the socket namespace and client type strings.
 */
package com.velvatra.common.im.constants;

public class Constants {

    public static final int CHAT_PEER = 2;
    public static final int CONTENT_TYPE_TEXT = 1;
    public static final int CONTENT_TYPE_IMG = 4;
    public static final String SOCKET_NSP = "/6";
    public static final String CLIENT_TYPE = "3";
}
