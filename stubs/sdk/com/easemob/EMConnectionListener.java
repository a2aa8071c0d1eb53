/*
 * Stand-in for the Easemob chat SDK 2.x (not served by any registry): told when the chat
 * connection comes up (at login) or drops, with an error code.
 */
package com.easemob;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}
