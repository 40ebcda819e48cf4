/*
 * Serializable holder for one entry in a contact or group picker. It carries the user id, names,
 * portrait, star and shield flags and a few selection and type markers through plain getters and
 * setters, with no derived logic.
 */
package com.talnoria.jpzkxlim.bean;

import java.io.Serializable;

public class PickContactXBean implements Serializable {

    /**
     * String fields default to "" and int fields to 0, so getters return non-null values unless a
     * setter stores null.
     */
    private String userid = "";
    /**
     * target, grouptype and uichtype are public, so code may write them directly or through their
     * setters; both routes change the same field.
     */
    public boolean target = false;
    public boolean grouptype = false;
    private String target_user_nickname = "";
    private String groupname = "";
    private String friend_self_name = "";
    /**
     * is_star and is_shield are plain ints with no range enforced here; any value passed to a
     * setter is kept as is.
     */
    private int is_star = 0;
    private int is_shield = (0);
    private String portrait = "";
    private String uigroup_type = "";
    private String id_card = "";
    /**
     * Unlike the other strings, uitype starts as "1" rather than "".
     */
    private String uitype = "1";

    public boolean uichtype = false;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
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

    public String getTarget_user_nickname() {
        return target_user_nickname;
    }

    public void setTarget_user_nickname(String target_user_nickname) {
        this.target_user_nickname = target_user_nickname;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getFriend_self_name() {
        return friend_self_name;
    }

    public void setFriend_self_name(String friend_self_name) {
        this.friend_self_name = friend_self_name;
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

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getUigroup_type() {
        return uigroup_type;
    }

    public void setUigroup_type(String uigroup_type) {
        this.uigroup_type = uigroup_type;
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public String getUitype() {
        return uitype;
    }

    public void setUitype(String uitype) {
        this.uitype = uitype;
    }

    public boolean isUichtype() {
        return uichtype;
    }

    public void setUichtype(boolean uichtype) {
        this.uichtype = uichtype;
    }
}
