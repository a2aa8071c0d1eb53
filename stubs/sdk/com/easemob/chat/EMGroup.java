/*
 * Stand-in for the Easemob chat SDK 2.x (not served by any registry): a chat group with its
 * description, owner, members and join rule. A members-only group is joined by application;
 * others can be joined directly.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroup extends EMGroupInfo {

    private final String description;
    private final String owner;
    private final boolean isPublic;
    private final boolean membersOnly;
    private final boolean allowInvites;
    private final int maxUsers;
    private final List<String> members = new ArrayList<String>();
    /** Pending applications: applicant to reason. */
    private final Map<String, String> applications = new LinkedHashMap<String, String>();

    EMGroup(String groupId, String groupName, String description, String owner, boolean isPublic,
            boolean membersOnly, boolean allowInvites, int maxUsers) {
        super(groupId, groupName);
        this.description = description;
        this.owner = owner;
        this.isPublic = isPublic;
        this.membersOnly = membersOnly;
        this.allowInvites = allowInvites;
        this.maxUsers = maxUsers;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public boolean isMembersOnly() {
        return membersOnly;
    }

    public boolean isAllowInvites() {
        return allowInvites;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public synchronized List<String> getMembers() {
        return new ArrayList<String>(members);
    }

    synchronized boolean addMember(String username) {
        if (members.contains(username)) {
            return true;
        }
        if (maxUsers > 0 && members.size() >= maxUsers) {
            return false;
        }
        members.add(username);
        applications.remove(username);
        return true;
    }

    synchronized void addApplication(String username, String reason) {
        applications.put(username, reason == null ? "" : reason);
    }

    public synchronized Map<String, String> getApplications() {
        return new LinkedHashMap<String, String>(applications);
    }
}
