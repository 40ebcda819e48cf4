package com.hyphenate.chatuidemo.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One cached friend. target_user_nickname is the friend's own name, username is my remark for
 * them (friend_self_name). is_star / is_shield are 1 for on and 2 (or 0) for off; is_yhjf
 * (burn after reading) is 1 for on and 2 for off.
 */
@DatabaseTable(tableName = "FriendsCacheInfo")
public class FriendsCacheInfo implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String username;
    @DatabaseField
    private String target_user_nickname;
    @DatabaseField
    private String portrait;
    @DatabaseField
    private String id_card;
    @DatabaseField
    private int is_star;
    @DatabaseField
    private int is_shield;
    @DatabaseField
    private int is_yhjf;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTarget_user_nickname() {
        return target_user_nickname;
    }

    public void setTarget_user_nickname(String target_user_nickname) {
        this.target_user_nickname = target_user_nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public int getIs_star() {
        return is_star;
    }

    public void setIs_star(int is_star) {
        this.is_star = is_star;
    }

    public int getIs_shield() {
        return is_shield;
    }

    public void setIs_shield(int is_shield) {
        this.is_shield = is_shield;
    }

    public int getIs_yhjf() {
        return is_yhjf;
    }

    public void setIs_yhjf(int is_yhjf) {
        this.is_yhjf = is_yhjf;
    }
}
