/*
 * Stand-in for the Easemob chat SDK 2.x (not served by any registry): each account's contacts
 * and blacklist, held in memory for this process. With no other party to answer, a contact
 * request is taken as accepted on the asker's side; it also waits as an invitation for the other
 * account, whose contact listener is told of it while that account is logged in, until it is
 * accepted or refused (EMChatManager.acceptInvitation / refuseInvitation).
 */
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMContactManager {

    private static final EMContactManager INSTANCE = new EMContactManager();

    private final Map<String, Set<String>> contactsByUser = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> blacklistByUser = new HashMap<String, Set<String>>();
    /** Invitations waiting for each account: the inviter and the reason. */
    private final Map<String, Map<String, String>> invitationsByUser = new HashMap<String, Map<String, String>>();
    private EMContactListener contactListener;

    public static EMContactManager getInstance() {
        return INSTANCE;
    }

    private static Set<String> of(Map<String, Set<String>> byUser, String user) {
        Set<String> set = byUser.get(user == null ? "" : user);
        if (set == null) {
            set = new LinkedHashSet<String>();
            byUser.put(user == null ? "" : user, set);
        }
        return set;
    }

    private static String requireUser() throws EaseMobException {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) {
            throw new EaseMobException(EaseMobException.NOT_LOGGED_IN, "未登录");
        }
        return user;
    }

    public synchronized List<String> getContactUserNames() {
        return new ArrayList<String>(of(contactsByUser, EMChatManager.getInstance().getCurrentUser()));
    }

    /** Adds the user to the logged-in account's contacts. */
    public synchronized void addContact(String username, String reason) throws EaseMobException {
        String user = requireUser();
        if (TextUtils.isEmpty(username)) {
            throw new EaseMobException(EaseMobException.INVALID_USER_NAME, "用户名不能为空");
        }
        if (username.equals(user)) {
            throw new EaseMobException(EaseMobException.INVALID_USER_NAME, "不能添加自己");
        }
        if (of(blacklistByUser, user).contains(username)) {
            throw new EaseMobException(EaseMobException.USER_IN_BLACKLIST, "该用户在黑名单中");
        }
        of(contactsByUser, user).add(username);
        invitationsOf(username).put(user, reason == null ? "" : reason);
    }

    private Map<String, String> invitationsOf(String user) {
        Map<String, String> map = invitationsByUser.get(user);
        if (map == null) {
            map = new java.util.LinkedHashMap<String, String>();
            invitationsByUser.put(user, map);
        }
        return map;
    }

    /** The listener is told at once of the invitations waiting for the logged-in account, and at each login. */
    public void setContactListener(EMContactListener listener) {
        synchronized (this) {
            contactListener = listener;
        }
        tellInvitations();
    }

    void tellInvitations() {
        EMContactListener listener;
        Map<String, String> waiting;
        synchronized (this) {
            String user = EMChatManager.getInstance().getCurrentUser();
            listener = contactListener;
            waiting = user == null ? null : new java.util.LinkedHashMap<String, String>(invitationsOf(user));
        }
        if (listener != null && waiting != null) {
            for (Map.Entry<String, String> invitation : waiting.entrySet()) {
                listener.onContactInvited(invitation.getKey(), invitation.getValue());
            }
        }
    }

    /** Takes the invitation from the user: with accept, each is the other's contact. */
    synchronized void answerInvitation(String username, boolean accept) throws EaseMobException {
        String user = requireUser();
        if (invitationsOf(user).remove(username) == null) {
            throw new EaseMobException(EaseMobException.INVALID_USER_NAME, "没有该用户的好友邀请");
        }
        if (accept) {
            of(contactsByUser, user).add(username);
            of(contactsByUser, username).add(user);
        }
    }

    public synchronized void deleteContact(String username) throws EaseMobException {
        of(contactsByUser, requireUser()).remove(username);
    }

    public synchronized List<String> getBlackListUsernames() {
        return new ArrayList<String>(of(blacklistByUser, EMChatManager.getInstance().getCurrentUser()));
    }

    /** Blacklists the user, who is then no longer a contact. */
    public synchronized void addUserToBlackList(String username) throws EaseMobException {
        String user = requireUser();
        of(blacklistByUser, user).add(username);
        of(contactsByUser, user).remove(username);
    }

    public synchronized void deleteUserFromBlackList(String username) throws EaseMobException {
        of(blacklistByUser, requireUser()).remove(username);
    }
}
