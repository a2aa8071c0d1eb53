/*
 * Stand-in for the Easemob chat SDK 2.x (not served by any registry): the chat settings kept by
 * EMChatManager.
 */
package com.easemob.chat;

public class EMChatOptions {

    private volatile boolean chatroomOwnerLeaveAllowed = true;

    public void allowChatroomOwnerLeave(boolean allowed) {
        this.chatroomOwnerLeaveAllowed = allowed;
    }

    public boolean isChatroomOwnerLeaveAllowed() {
        return chatroomOwnerLeaveAllowed;
    }
}
