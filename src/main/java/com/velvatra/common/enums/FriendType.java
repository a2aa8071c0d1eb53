/*
 * Records whether two users are friends, using integer codes.
 */
package com.velvatra.common.enums;

/**
 * Description : 好友关系
 */
public enum FriendType {
    STRANGER(1),//陌生人
    FRIEND(2),//朋友
    ;
    private int value = 1;

    FriendType(int value) {
        this.value = value;
    }

    /**
     * Unmatched codes fall back to STRANGER, so only code 2 yields FRIEND.
     */
    public static FriendType valueOf(int value) {
        switch (value) {
            case 1:
                return STRANGER;
            case 2:
                return FRIEND;
            default:
                return STRANGER;
        }
    }

    public int value() {
        return value;
    }

}
