package com.talnoria.jpzkxlim.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of api/contacts/inviteList: the pending friend requests sent to me. user_id is the
 * applicant (agree/refuse send it back), remark the greeting.
 */
public class NewXFriendsBean {

    private String code;
    private String message;
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private String user_id;
        private String user_name;
        private String portrait;
        private String remark;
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

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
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
    }
}
