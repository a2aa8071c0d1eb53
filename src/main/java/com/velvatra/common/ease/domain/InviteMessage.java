package com.velvatra.common.ease.domain;

/**
 * A friend invitation kept by InviteMessgeDao: who it is from, when, the reason given, and its
 * status (InviteMessgeDao stores it, NewFriendsMsgAdapter shows it).
 */
public class InviteMessage {

    public enum InviteMesageStatus {
        /** 对方邀请我加好友 */
        BEINVITEED,
        /** 对方拒绝了我的邀请 */
        BEREFUSED,
        /** 对方同意了我的邀请 */
        BEAGREED,
        /** 我同意了对方的邀请 */
        AGREED,
        /** 我拒绝了对方的邀请 */
        REFUSED
    }

    private String from;
    private long time;
    private String reason;
    private InviteMesageStatus status;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public InviteMesageStatus getStatus() {
        return status;
    }

    public void setStatus(InviteMesageStatus status) {
        this.status = status;
    }
}
