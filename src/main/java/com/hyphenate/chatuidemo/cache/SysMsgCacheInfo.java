package com.hyphenate.chatuidemo.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One unread system notice: msgType NEW_FRIEND (a friend request) or GROUP (a group invitation
 * or join request). fromId is the sender, groupId the group for GROUP notices.
 */
@DatabaseTable(tableName = "SysMsgCacheInfo")
public class SysMsgCacheInfo {

    static final int NEW_FRIEND = 1;
    static final int GROUP = 2;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int msgType;
    @DatabaseField
    private String fromId;
    @DatabaseField
    private String groupId;
    @DatabaseField
    private long time;

    SysMsgCacheInfo() {
    }

    SysMsgCacheInfo(int msgType, String fromId, String groupId) {
        this.msgType = msgType;
        this.fromId = fromId;
        this.groupId = groupId;
        this.time = System.currentTimeMillis();
    }
}
