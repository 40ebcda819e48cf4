/*
 * Describes one row of a chat list: a conversation, its last message, the unread and total counts,
 * and the friend or group cache entry used to show it. Counts start at zero and strings start
 * empty, while the conversation, message and cache entries stay null until a caller sets them.
 * isGroup works out group status from the stored conversation type, not from the separate
 * grouptype flag.
 */
package com.talnoria.jpzkxlim.bean;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.cache.FriendsCacheInfo;
import com.hyphenate.chatuidemo.cache.GroupListCacheInfo;

import java.io.Serializable;

public class ChatListBean implements Serializable {
    private EMConversation.EMConversationType type;
    private String userid = "";
    /**
     * Unread count; callers set it, and nothing here derives it from emConversation.
     */
    private int unmsgcount = 0;
    private int allmsgcount = 0;
    /**
     * target, grouptype and isOnLine are public, so callers may skip the accessors; both paths
     * touch the same field.
     */
    public boolean target = false;
    public boolean grouptype = false;
    private FriendsCacheInfo friend = null;
    private GroupListCacheInfo groupCacheInfo = null;
    private boolean isDisturb = false;
    public boolean isOnLine = false;
    private String userNicker = "";
    /**
     * Held apart from emConversation; nothing here reads one from the other.
     */
    private EMMessage emMessage = null;
    private EMConversation emConversation = null;

    public String getUserNicker() {
        return userNicker;
    }

    public void setUserNicker(String userNicker) {
        this.userNicker = userNicker;
    }

    public boolean isDisturb() {
        return isDisturb;
    }

    public void setDisturb(boolean disturb) {
        isDisturb = disturb;
    }

    public EMConversation getEmConversation() {
        return emConversation;
    }

    public void setEmConversation(EMConversation emConversation) {
        this.emConversation = emConversation;
    }

    /**
     * Returns true for the GroupChat and ChatRoom types; a single chat, or a type never set
     * (null), gives false. It does not read grouptype, so the two can differ when they are set
     * separately.
     */
    public boolean isGroup() {
        EMConversation.EMConversationType conversationType = getType();
        return conversationType == EMConversation.EMConversationType.GroupChat || conversationType == EMConversation.EMConversationType.ChatRoom;
    }

    public boolean isTarget() {
        return target;
    }

    public void setTarget(boolean target) {
        this.target = target;
    }

    public boolean isGrouptype() {
        return grouptype;
    }

    public void setGrouptype(boolean grouptype) {
        this.grouptype = grouptype;
    }

    /**
     * true在线 false 离线
     */
    public boolean isOnLine() {
        return isOnLine;
    }

    public void setOnLine(boolean onLine) {
        isOnLine = onLine;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public EMConversation.EMConversationType getType() {
        return type;
    }

    public void setType(EMConversation.EMConversationType type) {
        this.type = type;
    }

    public int getUnmsgcount() {
        return unmsgcount;
    }

    public void setUnmsgcount(int unmsgcount) {
        this.unmsgcount = unmsgcount;
    }

    public int getAllmsgcount() {
        return allmsgcount;
    }

    public void setAllmsgcount(int allmsgcount) {
        this.allmsgcount = allmsgcount;
    }

    public EMMessage getEmMessage() {
        return emMessage;
    }

    public void setEmMessage(EMMessage emMessage) {
        this.emMessage = emMessage;
    }

    public FriendsCacheInfo getFriend() {
        return friend;
    }

    public void setFriend(FriendsCacheInfo friend) {
        this.friend = friend;
    }

    public GroupListCacheInfo getGroupCacheInfo() {
        return groupCacheInfo;
    }

    public void setGroupCacheInfo(GroupListCacheInfo groupCacheInfo) {
        this.groupCacheInfo = groupCacheInfo;
    }
}
