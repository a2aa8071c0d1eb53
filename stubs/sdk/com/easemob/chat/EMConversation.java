/*
 * Stand-in for the Easemob chat SDK 2.x (not served by any registry): the messages exchanged
 * with one user or in one group, in the order they were added, with their unread count.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String username;
    private final boolean group;
    /**
     * Messages live only in this list, so they last only as long as the process; the real SDK also
     * keeps each conversation in its local database, so messages come back after a restart.
     */
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    public EMConversation(String username, boolean group) {
        this.username = username;
        this.group = group;
    }

    /** The other user's name, or the group id. */
    public String getUserName() {
        return username;
    }

    public boolean isGroup() {
        return group;
    }

    public synchronized void addMessage(EMMessage message) {
        for (EMMessage existing : messages) {
            if (existing.getMsgId().equals(message.getMsgId())) {
                return;
            }
        }
        messages.add(message);
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getMsgCount() {
        return messages.size();
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.direct == EMMessage.Direct.RECEIVE && message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.setUnread(false);
        }
    }

    public synchronized void removeMessage(String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(msgId)) {
                messages.remove(i);
                return;
            }
        }
    }

    public synchronized void clear() {
        messages.clear();
    }
}
