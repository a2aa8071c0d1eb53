package com.velvatra.common.im.response;

import java.io.Serializable;
import java.util.List;

/**
 * 联系人: one set of GET /v1/social/contacts/{page}. set names the collection, "dialogs" (the
 * conversations) or "contacts" (followers and friends).
 */
public class GetContactsResp {

    private String set;
    private List<CollectionBean> collection;

    public String getSet() {
        return set;
    }

    public List<CollectionBean> getCollection() {
        return collection;
    }

    /**
     * A conversation or contact: the peer's IM id, name and avatar, the last message and its time
     * in milliseconds, the unread count, and followType (1 a follow request to answer, 3 friends).
     * Passed to NewFollowMessageActivity in an ArrayList extra.
     */
    public static class CollectionBean implements Serializable {

        private String id;
        private String name;
        private String avatar;
        private String lastMessage;
        private long lastTalked;
        private int unread;
        private int followType;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getLastMessage() {
            return lastMessage;
        }

        public long getLastTalked() {
            return lastTalked;
        }

        public int getUnread() {
            return unread;
        }

        public int getFollowType() {
            return followType;
        }
    }
}
