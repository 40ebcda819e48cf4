/*
 * Has the same contact fields and sort-key logic as PickForwadBean, but is also Serializable. A
 * WholeBean, together with any list held in wholeBeans, can therefore be carried as one serialized
 * value. getPinyin computes the key once and caches it in the public pinyin field: the star symbol
 * when is_star is 1, otherwise the Cn2Spell spelling of target_user_nickname.
 */
package com.talnoria.jpzkxlim.bean;

import android.text.TextUtils;

import com.xheng.country.Cn2Spell;
import com.xheng.country.PyEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class WholeBean implements PyEntity, Serializable {

    private static final String TAG = WholeBean.class.getSimpleName();

    public  String id_card = "";
    private String user_id = "";
    private String target_user_nickname = "";
    private String friend_self_name = "";
    private int is_star = 0;
    private int is_shield = (0);
    private String portrait = "";
    public WholeBean() {
    }
    /**
     * Arguments are stored unchanged; passing null for a string replaces its "" default with null.
     */
    public WholeBean(String id_card, String user_id, String target_user_nickname, String friend_self_name, int is_star, int is_shield, String portrait) {
        this.id_card = id_card;
        this.user_id = user_id;
        this.target_user_nickname = target_user_nickname;
        this.friend_self_name = friend_self_name;
        this.is_star = is_star;
        this.is_shield = is_shield;
        this.portrait = portrait;
    }

    /**
     * Null by default; holds child WholeBean entries only after setWholeBeans is called.
     */
    private ArrayList<WholeBean> wholeBeans = null;

    public ArrayList<WholeBean> getWholeBeans() {
        return wholeBeans;
    }

    public void setWholeBeans(ArrayList<WholeBean> wholeBeans) {
        this.wholeBeans = wholeBeans;
    }

    /**
     * A null or empty id_card yields "", so callers can show the result without a null check.
     */
    public String getIdcard() {
        String idcard = "";
        if(!TextUtils.isEmpty(id_card)) {
            idcard = "开心聊号:"+id_card;
        }
        return idcard;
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

    public boolean ischeckBox = false;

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

    public String pinyin;

    @Override
    public String getPinyin() {
        // Because of the cache, a bean whose nickname changes after the first call keeps its old
        // key; set pinyin to null to recompute it.
        if (pinyin == null) {
            // Exactly 1 marks a starred entry; any other value, including 2 or negative numbers,
            // uses the nickname spelling.
            if(getIs_star() == 1){
                pinyin = "☆";
            }else{
                pinyin = Cn2Spell.getInstance().getSelling(target_user_nickname);
            }
        }
        return pinyin;
    }
}
