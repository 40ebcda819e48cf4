package com.hyphenate.chatuidemo.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user as shown in chats: name, avatar URL and account number (usernum = id_card). The row
 * counts as fresh until expiredDate.
 */
@DatabaseTable(tableName = "UserCacheInfo")
public class UserCacheInfo {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String nickName;
    @DatabaseField
    private String avatarUrl;
    @DatabaseField
    private String usernum;
    @DatabaseField
    private long expiredDate;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getUsernum() {
        return usernum;
    }

    public void setUsernum(String usernum) {
        this.usernum = usernum;
    }

    public void setExpiredDate(long expiredDate) {
        this.expiredDate = expiredDate;
    }
}
