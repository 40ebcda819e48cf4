package com.hyphenate.chatuidemo.domain;

/**
 * One stored invitation: a friend request, a group join request or a group invitation, and what
 * became of it. The status is stored as its ordinal, so new states go at the end.
 */
public class InviteMessage {

    public enum InviteMessageStatus {
        /** someone asks to be my friend */
        BEINVITEED,
        /** my friend request was accepted */
        BEAGREED,
        /** someone asks to join a group I own or manage */
        BEAPPLYED,
        /** someone invites me into a group */
        GROUPINVITATION,
        /** I accepted */
        AGREED,
        /** I refused */
        REFUSED
    }

    private int id;
    private String from;
    private long time;
    private String reason;
    private String groupId;
    private String groupName;
    private String groupInviter;
    private InviteMessageStatus status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupInviter() {
        return groupInviter;
    }

    public void setGroupInviter(String groupInviter) {
        this.groupInviter = groupInviter;
    }

    public InviteMessageStatus getStatus() {
        return status;
    }

    public void setStatus(InviteMessageStatus status) {
        this.status = status;
    }
}
