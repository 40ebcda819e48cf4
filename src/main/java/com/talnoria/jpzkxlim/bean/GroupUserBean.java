/*
 * Models the response for one group member as the viewer sees it: a string code, a message and a
 * single data entry. The entry holds names, friend and invite data, mute times and add-permission
 * flags, mostly as strings that helper methods turn into booleans or display text.
 * getGroupnickname chooses which name to show, the isAddby methods read the permission flags, and
 * getIsshield decides a per-user mute, exempting admins and managers. Unlike the group-auth
 * entries, the role flags here are strings and are checked against "1".
 */
package com.talnoria.jpzkxlim.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class GroupUserBean implements Serializable {

    private String code = "";
    /**
     * Starts null, so getData returns null until an entry is set.
     */
    private DataBean data = null;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class DataBean implements Serializable {

        private String user_name = "";
        private String friend_name = "";
        private String inv_name = "";
        private int is_friend = -1;
        private String now_time;//当前时间
        private String jinyan_time_start;//禁言时间
        private String jinyan_time_end;
        /**
         * Add-permission flags stored as strings; each starts empty and is read by its own isAddby
         * method.
         */
        private String is_add_bymobile = "";
        private String is_add_byidcard = "";
        private String is_add_bymingpian = "";
        private String is_add_byewm = "";
        private String is_add_bygroup = "";

        /**
         * Parses the stored string; for null or non-numeric text Long.parseLong throws, the
         * exception is swallowed, and the result is 0. Example: "500" gives 500.
         */
        public long getNow_time() {
            long now_times = 0;
            try {
                now_times = Long.parseLong(this.now_time);
            } catch (Exception e) {
            }
            return now_times;
        }

        /**
         * Writes the decimal text of the long, so the value round-trips through getNow_time.
         */
        public void setNow_time(long now_time) {
            this.now_time = now_time + "";
        }

        public long getJinyan_time_start() {
            long jinyan_time_starts= 0;
            try {
                jinyan_time_starts = Long.parseLong(this.jinyan_time_start);
            } catch (Exception e) {
            }
            return jinyan_time_starts;
        }

        public void setJinyan_time_start(long jinyan_time_start) {
            this.jinyan_time_start = jinyan_time_start + "";
        }

        /**
         * Same parse-or-0 rule; a result of 0 makes getIsshield treat the member as not muted.
         */
        public long getJinyan_time_end() {
            long jinyan_time_ends= 0;
            try {
                jinyan_time_ends = Long.parseLong(this.jinyan_time_end);
            } catch (Exception e) {
            }
            return jinyan_time_ends;
        }

        public void setJinyan_time_end(long jinyan_time_end) {
            this.jinyan_time_end = jinyan_time_end + "";
        }

        /**
         * True only for the exact string "1"; the empty default and values such as "0" give false.
         * The other isAddby methods apply the same rule to their own flag.
         */
        public boolean isAddbyMobile() {
            return this.is_add_bymobile.equals("1");
        }

        public boolean isAddbyIdCard() {
            return this.is_add_byidcard.equals("1");
        }

        public boolean isAddbyCard() {
            return this.is_add_bymingpian.equals("1");
        }

        public boolean isAddbyGroup() {
            return this.is_add_bygroup.equals("1");
        }

        public boolean isAddbyEWM() {
            return this.is_add_byewm.equals("1");
        }

        /**
         * True only when is_friend is 1; the -1 default gives false.
         */
        public boolean getIsfriend() {
            boolean unfriend = false;
            if (is_friend == 1) {
                unfriend = true;
            }
            return unfriend;
        }

        /**
         * Picks the display name in the order friend_name, group_user_nickname, user_name, taking
         * the first that is non-empty. If all three are empty it falls back to
         * group_user_nickname, which is then null or empty. Example: friend_name "",
         * group_user_nickname "Ann" and user_name "Bob" give "Ann".
         */
        public String getGroupnickname() {
            String ishowusername = "";
            if (!TextUtils.isEmpty(friend_name)) {
                ishowusername = friend_name;
            } else if (!TextUtils.isEmpty(group_user_nickname)) {
                ishowusername = group_user_nickname;
            } else if (!TextUtils.isEmpty(user_name)) {
                ishowusername = user_name;
            } else {
                ishowusername = group_user_nickname;
            }

            return ishowusername;

        }

        /**
         * Further entry fields with no defaults, so they stay null until set. group_user_nickname
         * feeds getGroupnickname, and is_administrator and is_manager feed getIsshield through
         * getIs_admin and getIsmanager.
         */
        private String create_time;
        private String group_id;
        private String user_id;
        private String is_administrator;
        private String portrait;
        private String is_manager;
        private String groupuser_id;
        private String group_user_nickname;
        private String is_shield;
        private String id_card;

        public String getInv_name() {
            return inv_name;
        }

        public void setInv_name(String inv_name) {
            this.inv_name = inv_name;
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
         * Adds the label prefix only when id_card is non-empty; otherwise returns id_card
         * unchanged, which may be null or empty.
         */
        public String getIdcard() {
            if (!TextUtils.isEmpty(id_card)) {
                return "开心聊号:" + id_card;
            }
            return id_card;
        }

        public String getId_card() {
            return id_card;
        }

        public void setId_card(String id_card) {
            this.id_card = id_card;
        }

        public int getIs_friend() {
            return is_friend;
        }

        public void setIs_friend(int is_friend) {
            this.is_friend = is_friend;
        }

        /**
         * Muted only when a non-zero mute end lies after now and the member is neither
         * administrator nor manager. Example: now 200 and end 300 give -100 < 0, so the result is
         * true for a member whose is_administrator and is_manager are not "1"; end 0, or now 300,
         * gives false.
         */
        public boolean getIsshield() {
            boolean isspeak = false;
            if (getJinyan_time_end() != 0) {
                if ((getNow_time() - getJinyan_time_end()) < 0) {
                    //解禁时间大于当前时间就是禁言
                    isspeak = true;
                    //判断是否是管理员，是否可以说话
                    if (getIs_admin()) {
                        isspeak = false;
                    } else if (getIsmanager()) {
                        isspeak = false;
                    }

                }
            }
            return isspeak;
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

        public void setIs_administrator(String is_administrator) {
            this.is_administrator = is_administrator;
        }

        public String getPortrait() {
            return portrait;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public String getIs_manager() {
            return is_manager;
        }

        public void setIs_manager(String is_manager) {
            this.is_manager = is_manager;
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

        public void setGroup_user_nickname(String group_user_nickname) {
            this.group_user_nickname = group_user_nickname;
        }

        public String getIs_shield() {
            return is_shield;
        }

        public void setIs_shield(String is_shield) {
            this.is_shield = is_shield;
        }

        /**
         * True only when is_administrator is exactly "1"; null, empty or other text gives false.
         */
        public boolean getIs_admin() {
            boolean isadmin = false;
            if (!TextUtils.isEmpty(is_administrator)) {
                if ("1".equals(is_administrator)) {
                    isadmin = true;
                }
            }
            return isadmin;
        }

        /**
         * Same rule as getIs_admin, applied to is_manager.
         */
        public boolean getIsmanager() {
            boolean isadmin = false;
            if (!TextUtils.isEmpty(is_manager)) {
                if ("1".equals(is_manager)) {
                    isadmin = true;
                }
            }
            return isadmin;
        }
    }
}
