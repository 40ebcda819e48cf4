package com.talnoria.jpzkxlim.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Reply of api/user/userInfo: the signed-in user's own profile under data.db.
 */
public class UserBean implements Serializable {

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
        private DbBean db;

        public DbBean getDb() {
            return db;
        }

        public void setDb(DbBean db) {
            this.db = db;
        }
    }

    /**
     * The profile itself; passed between screens under the extra key "UserBean.DbBean".
     */
    public static class DbBean implements Serializable {
        private String user_id;
        private String user_name;
        private String portrait;
        private String mobile;
        private String id_card;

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

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getId_card() {
            return id_card;
        }

        public void setId_card(String id_card) {
            this.id_card = id_card;
        }

        /**
         * The labelled display form of id_card, as in GroupUserBean.DataBean; null or empty
         * stays as it is.
         */
        public String getIdcard() {
            if (!TextUtils.isEmpty(id_card)) {
                return "开心聊号:" + id_card;
            }
            return id_card;
        }
    }
}
