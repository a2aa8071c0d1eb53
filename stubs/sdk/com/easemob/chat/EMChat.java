/*
 * Stand-in for the Easemob chat SDK 2.x (not served by any registry): the SDK's entry point,
 * which keeps the application key that the chat account belongs to.
 */
package com.easemob.chat;

public class EMChat {

    private static final EMChat INSTANCE = new EMChat();

    private volatile String appkey;

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getAppkey() {
        return appkey;
    }
}
