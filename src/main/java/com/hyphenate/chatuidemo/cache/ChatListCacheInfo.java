package com.hyphenate.chatuidemo.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One chat-list flag: listType ONLINE marks a friend as online, ROOF marks a pinned chat
 * (chatType "1" friend, "2" group, as in api/contacts/getTopData).
 */
@DatabaseTable(tableName = "ChatListCacheInfo")
public class ChatListCacheInfo {

    static final int ONLINE = 1;
    static final int ROOF = 2;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String targetId;
    @DatabaseField
    private int listType;
    @DatabaseField
    private String chatType;

    ChatListCacheInfo() {
    }

    ChatListCacheInfo(String targetId, int listType, String chatType) {
        this.targetId = targetId;
        this.listType = listType;
        this.chatType = chatType;
    }

    public String getTargetId() {
        return targetId;
    }
}
