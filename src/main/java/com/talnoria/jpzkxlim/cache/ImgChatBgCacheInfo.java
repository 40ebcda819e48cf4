package com.talnoria.jpzkxlim.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The background image of one chat. chatType 1 is a one-to-one chat (found by userId), other types by groupId.
 */
@DatabaseTable(tableName = "ImgChatBgCacheInfo")
public class ImgChatBgCacheInfo {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String groupId;
    @DatabaseField
    private String bgImgUrl;
    @DatabaseField
    private int chatType;
    @DatabaseField
    private long expiredDate;

    public String getBgImgUrl() {
        return bgImgUrl;
    }

    public void setBgImgUrl(String bgImgUrl) {
        this.bgImgUrl = bgImgUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setExpiredDate(long expiredDate) {
        this.expiredDate = expiredDate;
    }
}
