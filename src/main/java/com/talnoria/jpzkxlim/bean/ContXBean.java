/*
 * Models a contact-list response: a status code, a message and a list of contact entries. Each
 * entry keeps the server fields as strings or ints, plus UI flags such as ischeckBox and uichtype
 * that callers toggle. Derived getters turn raw fields into display values: getIdcard adds a label
 * prefix, getIsIntyhjf maps the yhjf flag to 1 or 2, and getInitialLetter fills the sort letter
 * through ToolsUtils on demand.
 */
package com.talnoria.jpzkxlim.bean;

import android.text.TextUtils;

import com.talnoria.jpzkxlim.utils.ToolsUtils;

import java.io.Serializable;
import java.util.List;

public class ContXBean implements Serializable {

    private int code;
    private String message;
    private List<DataBean> data;
    /**
     * A second list kept apart from data; the accessors of one never touch the other.
     */
    private List<DataBean> dataBeans = null;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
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

    public List<DataBean> getDataBeans() {
        return dataBeans;
    }

    public void setDataBeans(List<DataBean> dataBeans) {
        this.dataBeans = dataBeans;
    }

    /**
     * One contact entry; string fields start empty, except uitype, which starts as "1", and the
     * int flags start at 0, so unset values read as empty or off rather than null.
     */
    public static class DataBean implements Serializable {

        private String user_id = "";
        private String target_user_nickname = "";
        private String friend_self_name = "";
        private int is_star = 0;
        private int is_shield = 0;
        private String portrait = "";
        private String is_yhjf = "";
        public boolean ischeckBox = false;
        private String uigroup_type = "";
        private String id_card = "";
        private String uitype = "1";
        public boolean uichtype = false;

        protected String initialLetter = "";

        public boolean isIscheckBox() {
            return ischeckBox;
        }

        public void setIscheckBox(boolean ischeckBox) {
            this.ischeckBox = ischeckBox;
        }

        public boolean isUichtype() {
            return uichtype;
        }

        public void setUichtype(boolean uichtype) {
            this.uichtype = uichtype;
        }

        public String getUigroup_type() {
            return uigroup_type;
        }

        public void setUigroup_type(String uigroup_type) {
            this.uigroup_type = uigroup_type;
        }

        public String getFriend_self_name() {
            return friend_self_name;
        }

        public void setFriend_self_name(String friend_self_name) {
            this.friend_self_name = friend_self_name;
        }

        /**
         * Always adds the fixed label, so an empty id_card still returns the label alone.
         */
        public String getIdcard() {
            return "开心聊号:" + id_card;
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

        /**
         * Calls ToolsUtils.setUserInitialLetter only when the field is null, which the
         * empty-string default rules out until setInitialLetter(null) is called or a deserializer
         * writes null; it then returns whatever the field holds after that call.
         */
        public String getInitialLetter() {
            if (null == initialLetter) {
                ToolsUtils.setUserInitialLetter(this);
            }
            return initialLetter;
        }

        public void setInitialLetter(String initialLetter) {
            this.initialLetter = initialLetter;
        }

        public String getIs_yhjf() {
            return is_yhjf;
        }
        
        /**
         * Returns 1 only when is_yhjf is exactly "1"; null, empty or any other text such as "0"
         * falls through to 2.
         */
        public int getIsIntyhjf(){
            int isFire = 2 ;
            if(!TextUtils.isEmpty(is_yhjf)){
                if("1".equals(is_yhjf)){
                    isFire = 1;
                }
            }
            return  isFire ;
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
    }
}
