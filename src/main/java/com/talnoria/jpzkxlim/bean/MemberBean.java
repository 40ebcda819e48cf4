package com.talnoria.jpzkxlim.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One row of the "set group admins" lists, built by the callers from member rows
 * (GroupUserListBean.DataBean columns). The one-argument form is a section header.
 */
public class MemberBean implements Serializable {

    public String is_administrator;
    public String portrait;
    public String groupuser_id;
    public String group_user_nickname;
    public String user_id;
    public String group_id;
    public String is_manager;
    public String user_name;
    public String friend_name;
    public String id_card;
    private String typename = "";

    public MemberBean(String is_administrator, String portrait, String groupuser_id, String group_user_nickname,
                      String user_id, String group_id, String is_manager, String user_name, String friend_name,
                      String id_card) {
        this.is_administrator = is_administrator;
        this.portrait = portrait;
        this.groupuser_id = groupuser_id;
        this.group_user_nickname = group_user_nickname;
        this.user_id = user_id;
        this.group_id = group_id;
        this.is_manager = is_manager;
        this.user_name = user_name == null ? "" : user_name;
        this.friend_name = friend_name;
        this.id_card = id_card;
    }

    /** A section header row with this text. */
    public MemberBean(String typename) {
        this.typename = typename;
        this.user_id = "";
        this.user_name = "";
        this.is_manager = "";
        this.is_administrator = "";
    }

    /** Non-empty only for header rows. */
    public String getTypename() {
        return typename;
    }

    /** Display name: my remark, else the group nickname, else the user name. */
    public String getGroupnickname() {
        if (!TextUtils.isEmpty(friend_name)) {
            return friend_name;
        }
        if (!TextUtils.isEmpty(group_user_nickname)) {
            return group_user_nickname;
        }
        return user_name;
    }

    /** Labelled display form of id_card; null or empty stays as it is. */
    public String getIdcard() {
        if (!TextUtils.isEmpty(id_card)) {
            return "开心聊号:" + id_card;
        }
        return id_card;
    }
}
