/*
 * Represents one contact in a list sorted by pinyin, implementing PyEntity so that getPinyin
 * supplies the sort key. The key is computed once and cached in pinyin: starred contacts share a
 * star symbol, and all others use the Cn2Spell spelling of target_user_nickname. getIdcard builds
 * the labelled id text only when id_card is non-empty.
 */
package com.talnoria.jpzkxlim.bean;

import android.text.TextUtils;

import com.xheng.country.Cn2Spell;
import com.xheng.country.PyEntity;

import java.util.ArrayList;

public class ContactXBean implements PyEntity {
    private final static String TAG = ContactXBean.class.getSimpleName();
    public String id_card = "";
    private String user_id ="";
    private String target_user_nickname="";
    private String friend_self_name="";
    private int is_star =0;
    private int is_shield =0;
    private String portrait="";
    /**
     * Cache for getPinyin; null means not yet computed, and no setter here clears it, so a later
     * change to the nickname or star flag leaves the cached key as it was.
     */
    public String pinyin;
    private ArrayList<ContactXBean> wholeBeans = null;

    public ArrayList<ContactXBean> getWholeBeans() {
        return wholeBeans;
    }

    public void setWholeBeans(ArrayList<ContactXBean> wholeBeans) {
        this.wholeBeans = wholeBeans;
    }

    public boolean ischeckBox = false;

    public ContactXBean() {

    }


    /**
     * Clears pinyin so that the first getPinyin call computes it from the values just passed.
     */
    public ContactXBean(String id_card, String user_id, String target_user_nickname, String friend_self_name, int is_star, int is_shield, String portrait) {
        this.id_card = id_card;
        this.user_id = user_id;
        this.target_user_nickname = target_user_nickname;
        this.friend_self_name = friend_self_name;
        this.is_star = is_star;
        this.is_shield = is_shield;
        this.portrait = portrait;
        pinyin = null;
    }


    public String getIdcard() {
        // Example: id_card "" gives "", while any non-empty value gets the label prefix.
        return !TextUtils.isEmpty(id_card) ? "开心聊号:" + id_card : "";
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }


    public String getTarget_user_nickname() {
        return target_user_nickname;
    }

    public void setTarget_user_nickname(String target_user_nickname) {
        this.target_user_nickname = target_user_nickname;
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



    /**
     * With is_star 1 the key is "☆", so all starred contacts share one key; otherwise the nickname
     * is converted by Cn2Spell.getSelling. Either way the result is stored and returned unchanged
     * on later calls.
     */
    @Override
    public String getPinyin() {
        if(null == pinyin) {
            if (getIs_star() == 1) {
                pinyin = "☆";
            } else {
                pinyin = Cn2Spell.getInstance().getSelling(target_user_nickname);
            }
        }
        return  pinyin;
    }

}
