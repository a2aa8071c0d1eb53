/*
 * Stand-in for the Easemob chat SDK 2.x (not served by any registry): told of the invitations
 * other accounts send the logged-in account (EMContactManager.setContactListener).
 */
package com.easemob.chat;

public interface EMContactListener {

    /** The user asks to be the logged-in account's contact, with a reason (may be empty). */
    void onContactInvited(String username, String reason);
}
