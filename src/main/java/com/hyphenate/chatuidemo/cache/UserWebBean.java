package com.hyphenate.chatuidemo.cache;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Reply of api/user/getUserByMobile and api/user/getUserByUserId: another user's profile as the
 * caller sees it (friendship, star, burn-after-reading and the five "others may add me by" flags,
 * named as in GroupUserBean.DataBean).
 */
public class UserWebBean implements Serializable {

    private String code;
    private String message;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private String user_id = "";
        private String user_name = "";
        private String portrait = "";
        private String id_card = "";
        private String is_friend = "";
        private String is_star = "";
        private String is_yhjf = "";
        private String is_add_bymobile = "";
        private String is_add_byidcard = "";
        private String is_add_bymingpian = "";
        private String is_add_byewm = "";
        private String is_add_bygroup = "";

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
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

        /** Labelled display form of id_card; null or empty stays as it is. */
        public String getIdcard() {
            if (!TextUtils.isEmpty(id_card)) {
                return "开心聊号:" + id_card;
            }
            return id_card;
        }

        public String getIs_friend() {
            return is_friend;
        }

        public void setIs_friend(String is_friend) {
            this.is_friend = is_friend;
        }

        public String getIs_star() {
            return is_star;
        }

        public void setIs_star(String is_star) {
            this.is_star = is_star;
        }

        public String getIs_yhjf() {
            return is_yhjf;
        }

        public void setIs_yhjf(String is_yhjf) {
            this.is_yhjf = is_yhjf;
        }

        public boolean IsFriend() {
            return "1".equals(is_friend);
        }

        public boolean IsStar() {
            return "1".equals(is_star);
        }

        /** 1 when burn-after-reading is on for this chat, else 2 (as ContXBean.DataBean). */
        public int getIsIntyhjf() {
            return "1".equals(is_yhjf) ? 1 : 2;
        }

        public boolean isAddbyMobile() {
            return "1".equals(is_add_bymobile);
        }

        public boolean isAddbyIdCard() {
            return "1".equals(is_add_byidcard);
        }

        public boolean isAddbyCard() {
            return "1".equals(is_add_bymingpian);
        }

        public boolean isAddbyEWM() {
            return "1".equals(is_add_byewm);
        }

        public boolean isAddbyGroup() {
            return "1".equals(is_add_bygroup);
        }

        public String getIs_add_bymobile() {
            return is_add_bymobile;
        }

        public void setIs_add_bymobile(String is_add_bymobile) {
            this.is_add_bymobile = is_add_bymobile;
        }

        public String getIs_add_byidcard() {
            return is_add_byidcard;
        }

        public void setIs_add_byidcard(String is_add_byidcard) {
            this.is_add_byidcard = is_add_byidcard;
        }

        public String getIs_add_bymingpian() {
            return is_add_bymingpian;
        }

        public void setIs_add_bymingpian(String is_add_bymingpian) {
            this.is_add_bymingpian = is_add_bymingpian;
        }

        public String getIs_add_byewm() {
            return is_add_byewm;
        }

        public void setIs_add_byewm(String is_add_byewm) {
            this.is_add_byewm = is_add_byewm;
        }

        public String getIs_add_bygroup() {
            return is_add_bygroup;
        }

        public void setIs_add_bygroup(String is_add_bygroup) {
            this.is_add_bygroup = is_add_bygroup;
        }
    }
}
