/*
 * Stand-in for the Easemob chat SDK 2.x (not served by any registry): the groups of the chat
 * service, held in memory for this process. The logged-in user creates groups (public ones can
 * be joined by anyone, private ones only by application), looks them up by id, joins or applies
 * to join. The calls block like the real ones and fail with EaseMobException. The platform's
 * group search (its stand-in, stub.platform.ImRoutes) lists the public groups kept here.
 */
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMGroupManager {

    private static final EMGroupManager INSTANCE = new EMGroupManager();

    private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
    private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    private static String requireUser() throws EaseMobException {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) {
            throw new EaseMobException(EaseMobException.NOT_LOGGED_IN, "未登录");
        }
        return user;
    }

    /** Creates a group anyone can join; allowInvites lets members invite others. */
    public EMGroup createPublicGroup(String groupName, String desc, String[] members,
            boolean allowInvites, int maxUsers) throws EaseMobException {
        return createGroup(groupName, desc, members, true, false, allowInvites, maxUsers);
    }

    /** Creates a group that others join only by application. */
    public EMGroup createPrivateGroup(String groupName, String desc, String[] members,
            boolean allowInvites, int maxUsers) throws EaseMobException {
        return createGroup(groupName, desc, members, false, true, allowInvites, maxUsers);
    }

    private EMGroup createGroup(String groupName, String desc, String[] members, boolean isPublic,
            boolean membersOnly, boolean allowInvites, int maxUsers) throws EaseMobException {
        String owner = requireUser();
        if (TextUtils.isEmpty(groupName)) {
            throw new EaseMobException("群组名称不能为空");
        }
        EMGroup group = new EMGroup(String.valueOf(nextId.incrementAndGet()), groupName,
                desc == null ? "" : desc, owner, isPublic, membersOnly, allowInvites, maxUsers);
        group.addMember(owner);
        if (members != null) {
            for (String member : members) {
                if (!TextUtils.isEmpty(member) && !group.addMember(member)) {
                    throw new EaseMobException("群成员已满");
                }
            }
        }
        synchronized (this) {
            groups.put(group.getGroupId(), group);
        }
        return group;
    }

    /** The group with this id; fails with GROUP_NOT_EXIST when there is none. */
    public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        EMGroup group;
        synchronized (this) {
            group = groups.get(groupId);
        }
        if (group == null) {
            throw new EaseMobException(EaseMobException.GROUP_NOT_EXIST, "群组不存在");
        }
        return group;
    }

    /** Joins a group that is not members-only. */
    public void joinGroup(String groupId) throws EaseMobException {
        String user = requireUser();
        EMGroup group = getGroupFromServer(groupId);
        if (group.isMembersOnly() && !group.getMembers().contains(user)) {
            throw new EaseMobException(EaseMobException.GROUP_MEMBERS_ONLY, "该群需要申请才能加入");
        }
        if (!group.addMember(user)) {
            throw new EaseMobException("群成员已满");
        }
    }

    /** Records an application to join; the group's owner decides on it. */
    public void applyJoinToGroup(String groupId, String reason) throws EaseMobException {
        String user = requireUser();
        EMGroup group = getGroupFromServer(groupId);
        if (!group.getMembers().contains(user)) {
            group.addApplication(user, reason);
        }
    }

    /** The groups the logged-in user belongs to. */
    public synchronized List<EMGroup> getAllGroups() {
        List<EMGroup> mine = new ArrayList<EMGroup>();
        String user = EMChatManager.getInstance().getCurrentUser();
        for (EMGroup group : groups.values()) {
            if (user != null && group.getMembers().contains(user)) {
                mine.add(group);
            }
        }
        return mine;
    }

    /** The public groups whose name holds the words, in the order they were created. */
    public synchronized List<EMGroupInfo> getPublicGroups(String words) {
        List<EMGroupInfo> found = new ArrayList<EMGroupInfo>();
        for (EMGroup group : groups.values()) {
            if (group.isPublic() && group.getGroupName().contains(words == null ? "" : words)) {
                found.add(new EMGroupInfo(group.getGroupId(), group.getGroupName()));
            }
        }
        return found;
    }
}
