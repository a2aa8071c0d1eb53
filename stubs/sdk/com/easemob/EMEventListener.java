/*
 * Stand-in for the Easemob chat SDK 2.x (not served by any registry): told of chat events
 * (a new message, a changed conversation list) by EMChatManager.
 */
package com.easemob;

public interface EMEventListener {

    void onEvent(EMNotifierEvent event);
}
