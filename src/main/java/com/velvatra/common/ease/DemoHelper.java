/*
 * Keeps the chat state that lasts across screens: per-login setup and a cache of the current chat
 * account's friends. init applies the stored chatroom option, empties the cache and stores
 * incoming friend invitations through InviteMessgeDao. getContactList rebuilds the cache whenever
 * the chat account changes, merging the profiles DemoModel saved for that account with the user
 * names the contact manager reports. saveContact writes one profile into the map and then persists
 * the whole map under that account. Until init has run, getModel is null, nothing is saved, and
 * the map holds only bare names.
 */
package com.velvatra.common.ease;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.velvatra.common.ease.db.InviteMessgeDao;
import com.velvatra.common.ease.domain.InviteMessage;
import com.velvatra.commonlib.applib.easelib.easeui.domain.EaseUser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 环信聊天的初始化与好友缓存。登录时 UserManager 设置 AppKey 后调用 init：读取本地的消息提醒设置
 * (DemoModel) 并应用到聊天选项。好友列表是当前环信账号的好友：本地保存的好友资料，加上聊天服务中
 * 尚无资料的好友(只有用户名，由联系人页面补全资料后 saveContact)。
 */
public class DemoHelper {
    private static DemoHelper instance;

    private DemoModel demoModel;
    private UserProfileManager userProfileManager;
    /** 当前环信账号的好友，按用户名索引；页面遍历时可能有资料写入，故用并发 Map */
    private final Map<String, EaseUser> contactList = new ConcurrentHashMap<String, EaseUser>();
    /** contactList 所属的环信账号 */
    private String contactsOwner;

    private DemoHelper() {
    }

    /**
     * Creates the instance on first use; synchronized so that two threads calling at once get the
     * same object.
     */
    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /**
     * 登录时调用(每次登录都会调用)：准备本地设置并应用到聊天选项，好友在下次读取时按当前账号重新载入
     */
    public synchronized void init(Context context) {
        // The model is created once and kept across logins; only the chat options and the friend
        // cache are reset on each call.
        if (demoModel == null) {
            demoModel = new DemoModel(context.getApplicationContext());
        }
        EMChatManager.getInstance().getChatOptions().allowChatroomOwnerLeave(demoModel.isChatroomOwnerLeaveAllowed());
        // Clearing the owner forces the next getContactList to reload saved profiles, even when
        // the same account logs in again.
        contactsOwner = null;
        contactList.clear();
        // 别人的好友邀请存入“申请与通知”(NewFriendsMsgActivity)
        final Context appContext = context.getApplicationContext();
        // The listener holds the application context rather than the caller's, so it does not keep
        // the calling screen alive.
        EMContactManager.getInstance().setContactListener(new EMContactListener() {
            @Override
            public void onContactInvited(String username, String reason) {
                InviteMessage message = new InviteMessage();
                message.setFrom(username);
                message.setTime(System.currentTimeMillis());
                message.setReason(reason);
                // Saved as BEINVITEED, which the notices adapter treats as still waiting, so it
                // shows the agree and refuse buttons.
                message.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
                new InviteMessgeDao(appContext).saveMessage(message);
            }
        });
    }

    /**
     * 消息提醒设置；未 init 时为 null
     */
    public DemoModel getModel() {
        return demoModel;
    }

    public synchronized UserProfileManager getUserProfileManager() {
        if (userProfileManager == null) {
            userProfileManager = new UserProfileManager();
        }
        return userProfileManager;
    }

    /**
     * 当前环信账号的好友，未登录聊天时为空(不为 null)
     */
    public synchronized Map<String, EaseUser> getContactList() {
        // No current chat user means no account is logged in, so the cache is emptied and the same
        // empty map is returned rather than null.
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) {
            contactsOwner = null;
            contactList.clear();
            return contactList;
        }
        // Example: after a switch from account A to B, contactsOwner is still "A", so the map is
        // cleared and B's saved profiles are loaded before the server names are merged in.
        if (!user.equals(contactsOwner)) {
            contactList.clear();
            if (demoModel != null) {
                contactList.putAll(demoModel.getContactList(user));
            }
            contactsOwner = user;
        }
        // Names already in the map keep their saved profile; only names not yet present get a bare
        // EaseUser holding just the user name.
        List<String> names = EMContactManager.getInstance().getContactUserNames();
        for (String name : names) {
            if (name != null && !contactList.containsKey(name)) {
                contactList.put(name, new EaseUser(name));
            }
        }
        return contactList;
    }

    /**
     * 保存(或更新)一个好友的资料
     */
    public synchronized void saveContact(EaseUser user) {
        // The username is the map key, so an entry without one is ignored.
        if (user == null || user.getUsername() == null) {
            return;
        }
        // Runs first so that the map belongs to the current account before the new profile goes
        // in.
        getContactList();
        contactList.put(user.getUsername(), user);
        if (demoModel != null && contactsOwner != null) {
            // Persists a copy of the whole map, bare entries included; skipped before init and
            // when no chat user is logged in.
            demoModel.saveContactList(contactsOwner, new LinkedHashMap<String, EaseUser>(contactList));
        }
    }

    /**
     * 当前用户的聊天资料
     */
    public class UserProfileManager {
        /**
         * 更新当前用户在聊天中显示的昵称，保存在本地
         */
        public void updateCurrentUserNickName(String nickName) {
            // Before init the nickname is dropped without being stored.
            if (demoModel != null) {
                demoModel.setCurrentUserNick(nickName);
            }
        }
    }
}
