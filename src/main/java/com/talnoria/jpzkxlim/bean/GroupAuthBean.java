/*
 * Models a response describing a user's standing in a group, with a list of entries. Each entry
 * stores times as strings and returns them as longs, plus int flags for administrator, manager and
 * group-wide ban. getAdmin combines the two role flags; getIsshield compares the current time with
 * the mute end time and exempts admins; getIsSpeak adds the group-wide ban on top. Here the code
 * is a string, unlike the int code of the contact and expression responses.
 */
package com.talnoria.jpzkxlim.bean;

import java.util.List;

public class GroupAuthBean {

    private String code = "";
    private String message = "";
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

    public static class DataBean {
        private String now_time;
        private String jinyan_time_start;
        private String jinyan_time_end;
        private int is_all_banned = 0;
        private String create_time;
        private String group_id = "";
        private String user_id;
        private String inv_id;
        private int is_administrator = 0;
        private int is_manager = 0;
        private String groupuser_id;
        private String group_user_nickname;
        private int is_shield = 0;
        private int is_pingbi;

        /**
         * Parses the stored string; for null or non-numeric text Long.parseLong throws, the
         * exception is swallowed, and the result is 0, so a missing time reads as 0. Example:
         * "123" gives 123, and "abc" gives 0.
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
         * Stores the long as its decimal text, so setNow_time(42) followed by getNow_time()
         * returns 42.
         */
        public void setNow_time(long now_time) {
            this.now_time = now_time + "";
        }

        /**
         * Same parse-or-0 rule as getNow_time.
         */
        public long getJinyan_time_start() {
            long jinyan_time_starts = 0;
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
         * Same parse-or-0 rule; 0 is the value getIsshield treats as having no mute end.
         */
        public long getJinyan_time_end() {
            long jinyan_time_ends = 0;
            try {
                jinyan_time_ends = Long.parseLong(this.jinyan_time_end);
            } catch (Exception e) {
            }
            return jinyan_time_ends;
        }

        public void setJinyan_time_end(long jinyan_time_end) {
            this.jinyan_time_end = jinyan_time_end + "";
        }

        public int getIs_all_banned() {
            return is_all_banned;
        }

        public void setIs_all_banned(int is_all_banned) {
            this.is_all_banned = is_all_banned;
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

        public int getIs_administrator() {
            return is_administrator;
        }

        public void setIs_administrator(int is_administrator) {
            this.is_administrator = is_administrator;
        }

        public int getIs_pingbi() {
            return is_pingbi;
        }

        public void setIs_pingbi(int is_pingbi) {
            this.is_pingbi = is_pingbi;
        }

        public int getIs_manager() {
            return is_manager;
        }

        public void setIs_manager(int is_manager) {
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

        public int getIs_shield() {
            return is_shield;
        }

        public void setIs_shield(int is_shield) {
            this.is_shield = is_shield;
        }

        public String getInv_id() {
            return inv_id;
        }

        public void setInv_id(String inv_id) {
            this.inv_id = inv_id;
        }

        /**
         * True when is_administrator or is_manager equals 1; any other value, including the
         * default 0, counts as not admin.
         */
        public boolean getAdmin() {
            boolean isadmin = false;
            if (is_administrator == 1) {
                isadmin = true;
            } else if (is_manager == 1) {
                isadmin = true;
            }
            return isadmin;
        }

        /**
         * True when is_all_banned is 1 or getIsshield is true. The is_all_banned branch returns
         * true without calling getAdmin, so it covers admins as well; only the per-user mute path
         * exempts them.
         */
        public boolean getIsSpeak() {
            boolean isspeak = false;
            if (is_all_banned == 1) {
                //全体禁言
                isspeak = true;
            } else if (getIsshield()) {
                isspeak = true;
            }
            return isspeak;
        }

        /**
         * True only when a mute end is set (non-zero) and now is before it, unless getAdmin holds.
         * Example: now 100 and end 150 give 100 - 150 = -50 < 0, so the result is true for a plain
         * member and false for an admin; end 0, or now 150, gives false.
         */
        public boolean getIsshield() {
            boolean isspeak = false;
            if (getJinyan_time_end() != 0) {
                if ((getNow_time() - getJinyan_time_end()) < 0) {
                    //解禁时间大于当前时间就是禁言
                    isspeak = true;
                    //判断是否是管理员，是否可以说话
                    if (getAdmin()) {
                        isspeak = false;
                    }

                }
            }
            return isspeak;
        }
    }
}
