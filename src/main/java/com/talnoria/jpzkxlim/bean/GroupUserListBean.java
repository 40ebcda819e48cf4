/*
 * Holds a group member list result: an integer code, a message and a list of DataBean member
 * records, all Serializable so the whole result can be passed as one value. Each DataBean keeps
 * raw string fields and adds derived getters on top of them. Timestamps are parsed to long with 0
 * as the fallback. A mute check compares the mute end time with the stored current time. Admin and
 * manager flags are true only for "1", and display names are chosen by a fallback order.
 */
package com.talnoria.jpzkxlim.bean;

import android.text.TextUtils;

import com.talnoria.jpzkxlim.utils.ToolsUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupUserListBean implements Serializable {
    private int code;
    private String message;
    /**
     * Starts null, so getData returns null until setData is called; callers must check before
     * iterating.
     */
    private ArrayList<DataBean> data = null;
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
    public ArrayList<DataBean> getData() {
        return data;
    }
    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }
    /**
     * One member of the group. String fields other than create_time and the three time fields
     * start as "", so their getters return "" rather than null unless a setter stores null.
     */
    public static class DataBean implements Serializable {
        private String create_time;
        private String group_id = "";
        private String user_id = "";
        private String is_administrator = "";
        private String is_manager = "";//是否是管理员
        private String portrait= "";
        private String groupuser_id= "";
        private String group_user_nickname= "";
        private String id_card= "";//开心聊号
        private String user_name= "";//用户名
        private String friend_name= "";//备注
        public boolean uitype = false;
        private String is_shield = "";//是否禁言
        /**
         * The three time values are stored as strings and exposed as long; each long setter stores
         * the decimal text, so setNow_time(1500) stores "1500".
         */
        private String now_time;
        private String jinyan_time_start;
        private String jinyan_time_end;
        public long getNow_time() {
            long timenow = 0;
            // Long.parseLong throws on null, empty or non-numeric text, and the catch turns every
            // such case into 0, so an unset now_time reads as 0.
            try {
                timenow = Long.parseLong(now_time);
            }catch (Exception e){

            }
            return timenow;
        }

        public void setNow_time(long now_time) {
            this.now_time = now_time + "";
        }

        public long getJinyan_time_start() {
            long timestart = 0;
            try {
                timestart = Long.parseLong(jinyan_time_start);
            }catch (Exception e){

            }
            return timestart;
        }

        public void setJinyan_time_start(long jinyan_time_start) {
            this.jinyan_time_start = jinyan_time_start + "";
        }

        public long getJinyan_time_end() {
            long timeend = 0;
            try {
                timeend = Long.parseLong(jinyan_time_end);
            }catch (Exception e){

            }
            return timeend;
        }

        public void setJinyan_time_end(long jinyan_time_end) {
            this.jinyan_time_end = jinyan_time_end + "";
        }

        /**
         * Returns "" for a null or empty id_card, otherwise a fixed label followed by the id.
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

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getFriend_name() {
            return friend_name;
        }

        public void setFriend_name(String friend_name) {
            this.friend_name = friend_name;
        }

        /**
         * Muted only while the end time lies after the stored current time: end 1000 and now 400
         * give 600 > 0, so the result is true, while equal values give false. The is_shield string
         * is not consulted. An unparsable now_time counts as 0, so any positive end time then
         * reads as muted.
         */
        public boolean getIsshield() {
            boolean isshield = false;
            if(!TextUtils.isEmpty(jinyan_time_end)) {
                if(getJinyan_time_end()- getNow_time() > 0) {
                    isshield = true;
                }
            }
            return isshield;
        }
        public String getIs_shield() {
            return is_shield;
        }

        public void setIs_shield(String is_shield) {
            this.is_shield = is_shield;
        }

        public String getIs_manager() {
            return is_manager;
        }
        public void setIs_manager(String is_manager) {
            this.is_manager = is_manager;
        }

        public String getCreate_time() {
            return create_time;
        }
        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }
        public String getGroup_id() {
            return group_id;
        }
        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }
        public String getUser_id() {
            return user_id;
        }
        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
        public String getIs_administrator() {
            return is_administrator;
        }

        /**
         * Only the exact string "1" yields true; null, "", "0" or " 1" all give false, and
         * getIsmanager follows the same rule.
         */
        public boolean getIs_admin() {
            boolean isadmin = false;
            if(!TextUtils.isEmpty(is_administrator)) {
                if("1".equals(is_administrator)) {
                    isadmin = true;
                }
            }
            return isadmin;
        }

        public boolean getIsmanager() {
            boolean ismanager = false;
            if(!TextUtils.isEmpty(is_manager)) {
                if("1".equals(is_manager)) {
                    ismanager = true;
                }
            }
            return ismanager;
        }

        public void setIs_administrator(String is_administrator) {
            this.is_administrator = is_administrator;
        }
        public String getPortrait() {
            return portrait;
        }
        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }
        public String getGroupuser_id() {
            return groupuser_id;
        }
        public void setGroupuser_id(String groupuser_id) {
            this.groupuser_id = groupuser_id;
        }
        public String getGroup_user_nickname() {
            return group_user_nickname;
        }
        /**
         * Picks the first non-empty value of friend_name, group_user_nickname and user_name. If
         * all are empty it falls back to group_user_nickname, which may be "" or null. Example: an
         * empty friend_name and a group_user_nickname of "Ann" give "Ann".
         */
        public String getGroupnickname() {
            String  username =group_user_nickname;
            if(!TextUtils.isEmpty(friend_name)) {
                username = friend_name;
            }else {
                if(!TextUtils.isEmpty(group_user_nickname)) {
                    username = group_user_nickname;
                }else {
                    if(!TextUtils.isEmpty(user_name)) {
                        username = user_name;
                    }else {
                        username = group_user_nickname;
                    }
                }
            }
            return username;
        }

        /**
         * Same fallback as getGroupnickname but without friend_name, so the remark is never used
         * here.
         */
        public String getGroupAtname() {
            String  username =group_user_nickname;
            if(!TextUtils.isEmpty(group_user_nickname)) {
                username = group_user_nickname;
            }else {
                if(!TextUtils.isEmpty(user_name)) {
                    username = user_name;
                }else {
                    username = group_user_nickname;
                }
            }
            return username;
        }
        public void setGroup_user_nickname(String group_user_nickname) {
            this.group_user_nickname = group_user_nickname;
        }
        /**
         * Starts as "", so the lazy branch in getInitialLetter runs only after something stores
         * null here, such as setInitialLetter(null).
         */
        protected String initialLetter = "";
        //群组的首字母
        public String getInitialLetter() {
            // On null, passes this bean to ToolsUtils.setGroupInitialLetter and then returns
            // whatever the field holds after that call.
            if (initialLetter == null) {
                ToolsUtils.setGroupInitialLetter(this);
            }
            return initialLetter;
        }
        public void setInitialLetter(String initialLetter) {
            this.initialLetter = initialLetter;
        }
    }
}
