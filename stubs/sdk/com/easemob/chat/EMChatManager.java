/*
 * Stand-in for the Easemob chat SDK 2.x (not served by any registry): the chat service as its
 * callers use it, kept in this process. It holds the login state, each account's conversations
 * and messages (in memory), the unread counts, and the connection and event listeners. Sending
 * a message appends it to its conversation and tells the event listeners; there is no server,
 * so messages from others come in only through saveMessage(). Callbacks run on the calling
 * thread.
 */
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private static final EMChatManager INSTANCE = new EMChatManager();

    private final EMChatOptions chatOptions = new EMChatOptions();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private final List<EMEventListener> eventListeners = new CopyOnWriteArrayList<EMEventListener>();
    /** Conversations by account, then by conversation name. */
    private final Map<String, Map<String, EMConversation>> conversationsByUser = new HashMap<String, Map<String, EMConversation>>();
    private String currentUser;
    private boolean connected;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** Logs the account in: its conversations come back and the connection listeners are told. */
    public void login(String username, String password, EMCallBack callback) {
        if (TextUtils.isEmpty(username)) {
            if (callback != null) {
                callback.onError(EaseMobException.INVALID_USER_NAME, "用户名不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(password)) {
            if (callback != null) {
                callback.onError(EaseMobException.INVALID_PASSWORD, "密码不能为空");
            }
            return;
        }
        synchronized (this) {
            currentUser = username;
            connected = true;
        }
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
        EMContactManager.getInstance().tellInvitations();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Accepts the user's invitation: each becomes the other's contact. */
    public void acceptInvitation(String username) throws EaseMobException {
        EMContactManager.getInstance().answerInvitation(username, true);
    }

    /** Refuses the user's invitation. */
    public void refuseInvitation(String username) throws EaseMobException {
        EMContactManager.getInstance().answerInvitation(username, false);
    }

    /** Logs out; the account's conversations stay on the device for its next login. */
    public void logout() {
        synchronized (this) {
            currentUser = null;
            connected = false;
        }
    }

    public void logout(EMCallBack callback) {
        logout();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void registerEventListener(EMEventListener listener) {
        if (listener != null && !eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public void unregisterEventListener(EMEventListener listener) {
        eventListeners.remove(listener);
    }

    private Map<String, EMConversation> conversations() {
        String account = currentUser == null ? "" : currentUser;
        Map<String, EMConversation> map = conversationsByUser.get(account);
        if (map == null) {
            map = new HashMap<String, EMConversation>();
            conversationsByUser.put(account, map);
        }
        return map;
    }

    /** The conversation with this user (or group id), made when there is none yet. */
    public synchronized EMConversation getConversation(String username) {
        return getConversation(username, false);
    }

    private EMConversation getConversation(String username, boolean group) {
        Map<String, EMConversation> map = conversations();
        EMConversation conversation = map.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username, group);
            map.put(username, conversation);
        }
        return conversation;
    }

    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        return new Hashtable<String, EMConversation>(conversations());
    }

    /** Empties the conversation's messages; false if there was no such conversation. */
    public boolean clearConversation(String username) {
        EMConversation conversation;
        synchronized (this) {
            conversation = conversations().get(username);
        }
        if (conversation == null) {
            return false;
        }
        conversation.clear();
        notifyEvent(EMNotifierEvent.Event.EventConversationListChanged, username);
        return true;
    }

    /** Removes the conversation and its messages; false if there was no such conversation. */
    public boolean deleteConversation(String username) {
        EMConversation removed;
        synchronized (this) {
            removed = conversations().remove(username);
        }
        if (removed == null) {
            return false;
        }
        notifyEvent(EMNotifierEvent.Event.EventConversationListChanged, username);
        return true;
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public synchronized void markAllConversationsAsRead() {
        for (EMConversation conversation : conversations().values()) {
            conversation.markAllMessagesAsRead();
        }
    }

    /** Sends the message: it is added to its conversation and the event listeners are told. */
    public void sendMessage(EMMessage message) throws EaseMobException {
        EMConversation conversation;
        synchronized (this) {
            if (currentUser == null) {
                message.status = EMMessage.Status.FAIL;
                throw new EaseMobException(EaseMobException.NOT_LOGGED_IN, "未登录");
            }
            if (TextUtils.isEmpty(message.getTo())) {
                message.status = EMMessage.Status.FAIL;
                throw new EaseMobException(EaseMobException.INVALID_USER_NAME, "没有接收方");
            }
            message.direct = EMMessage.Direct.SEND;
            message.setFrom(currentUser);
            message.setUnread(false);
            message.status = EMMessage.Status.SUCCESS;
            conversation = getConversation(message.getTo(),
                    message.getChatType() != EMMessage.ChatType.Chat);
        }
        conversation.addMessage(message);
        notifyEvent(EMNotifierEvent.Event.EventConversationListChanged, message);
    }

    public void sendMessage(EMMessage message, EMCallBack callback) {
        try {
            sendMessage(message);
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (EaseMobException e) {
            if (callback != null) {
                callback.onError(e.getErrorCode(), e.getMessage());
            }
        }
    }

    /**
     * Keeps a message that reached the app some other way in its conversation. A received one
     * counts as unread and the event listeners are told of a new message.
     */
    public void saveMessage(EMMessage message) {
        EMConversation conversation;
        synchronized (this) {
            conversation = getConversation(message.getConversationName(),
                    message.getChatType() != EMMessage.ChatType.Chat);
        }
        conversation.addMessage(message);
        notifyEvent(message.direct == EMMessage.Direct.RECEIVE
                ? EMNotifierEvent.Event.EventNewMessage
                : EMNotifierEvent.Event.EventConversationListChanged, message);
    }

    private void notifyEvent(EMNotifierEvent.Event event, Object data) {
        EMNotifierEvent notifierEvent = new EMNotifierEvent(event, data);
        for (EMEventListener listener : eventListeners) {
            listener.onEvent(notifierEvent);
        }
    }
}
