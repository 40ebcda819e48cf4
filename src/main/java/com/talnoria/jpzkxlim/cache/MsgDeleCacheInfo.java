package com.talnoria.jpzkxlim.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The id of a group message that the server revoked, kept until expiredDate.
 */
@DatabaseTable(tableName = "MsgDeleCacheInfo")
public class MsgDeleCacheInfo {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String msgId;
    @DatabaseField
    private String groupId;
    @DatabaseField
    private long expiredDate;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setExpiredDate(long expiredDate) {
        this.expiredDate = expiredDate;
    }
}
