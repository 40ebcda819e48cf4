/*
 * Describes a group-detail response: a status code and message wrapping a DataBean with the
 * group's fields and a list of FocusBean records. Flags are held as ints or strings and are
 * exposed both raw and through boolean getters that are true only for 1 or "1". Time fields are
 * stored as strings but read and written as longs, so each getter parses on every call.
 * GroupListManager reads the id, name, portrait and type from DataBean to update its cache.
 */
package com.hyphenate.chatuidemo.cache;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * This class and both nested classes implement Serializable, so a whole response, including its
 * DataBean and FocusBean list, can be serialized together.
 */
public class GroupWebBean implements Serializable {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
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

    /**
     * Initializers give most fields a known starting value: strings start as "", int flags as -1
     * and joinGroupTime as 0. The three time strings and focusList start as null.
     */
    public static class DataBean implements Serializable {

        private long joinGroupTime = 0;

        public long getJoinGroupTime() {
            return joinGroupTime;
        }

        public void setJoinGroupTime(long joinGroupTime) {
            this.joinGroupTime = joinGroupTime;
        }

        /**
         * is_admin ："1" //是否为群创建人
         * is_manager ："1" //群管理员
         * is_top ： -1:不是置顶群
         *           1 置顶
         *  group_type : -1 不是圈子群   1 圈子群
         *  is_all_banned: -1
         *                  1：全员禁言
         *  is_pingbi     1：群屏蔽
         *
         */
        private String now_time;
        /**
         * Each time field has both a String setter and a long setter, and its getter converts the
         * stored text back to a long.
         */
        private String jinyan_time_start;
        private String jinyan_time_end;
        private String administrator_id = "";
        private String group_portrait = "";
        private String create_time = "";
        private String group_name = "";
        private String group_id = "";
        private String is_admin = "";
        private String is_manager = "";
        /**
         * The int flags default to -1, which every boolean getter below reads as false.
         */
        private int is_top = -1;
        private int group_type = -1;
        private int is_all_banned = -1;
        private int is_pingbi = -1;
        /**
         * The member count is kept as text, and nothing in this class parses it.
         */
        private String groupUserSum = "";
        private String myName = "";
        /**
         * getFocusList returns null, not an empty list, when nothing was set.
         */
        private List<FocusBean> focusList = null;
        public void setNow_time(String now_time){
            this.now_time = now_time;
        }
        public void setJinyan_time_start(String jinyan_time_start){
            this.jinyan_time_start = jinyan_time_start;
        }
        public void setJinyan_time_end(String jinyan_time_end){
            this.jinyan_time_end = jinyan_time_end;
        }
        /**
         * Parses on every call, so it throws NumberFormatException when now_time is null (never
         * set) or is not a decimal number. For example, "42" reads back as 42L.
         */
        public long getNow_time() {
            return Long.parseLong(now_time);
        }

        /**
         * Stores the number as its decimal text, so setNow_time(42L) followed by getNow_time()
         * returns 42.
         */
        public void setNow_time(long now_time) {
            this.now_time = ""+now_time;
        }


        /**
         * Like getNow_time, this throws NumberFormatException if the start time was never set or
         * is not numeric.
         */
        public long getJinyan_time_start() {
            return Long.parseLong(jinyan_time_start);
        }

        //禁言开始时间
        public void setJinyan_time_start(long jinyan_time_start) {
            this.jinyan_time_start = ""+jinyan_time_start;
        }

        public long getJinyan_time_end() {
            return  Long.parseLong(jinyan_time_end);
        }
        //禁言结束时间
        public void setJinyan_time_end(long jinyan_time_end) {
            this.jinyan_time_end = ""+jinyan_time_end;
        }

        /**
         * True only when is_top is exactly 1; the default -1, 0 and any other value give false.
         */
        public boolean getIstop(){
            boolean istop = false;
            if(is_top == 1){
                istop = true;
            }else{
                istop = false;
            }
            return istop;
        }
        public int getIs_top() {
            return is_top;
        }

        public void setIs_top(int is_top) {
            this.is_top = is_top;
        }

        /**
         * Uses the same rule as getIstop. GroupListManager stores the raw int instead, via
         * String.valueOf, so -1 is cached as "-1" and 1 as "1".
         */
        public boolean getGrouptype(){
            boolean grouptype = false;
            if(group_type == 1){
                grouptype = true;
            }else{
                grouptype = false;
            }
            return grouptype;
        }
        /**
         * True only when is_all_banned is exactly 1.
         */
        public boolean getIsallbanned(){
            boolean isallbanned = false;
            if (is_all_banned == 1){
                isallbanned = true;
            }else{
                isallbanned = false;
            }
            return isallbanned;
        }

        /**
         * True only when is_pingbi is exactly 1.
         */
        public boolean getIspingbi(){
            boolean ispingbi = false;
            if (is_pingbi == 1){
                ispingbi = true;
            }else{
                ispingbi = false;
            }
            return ispingbi;
        }

        public int getGroup_type() {
            return group_type;
        }

        public void setGroup_type(int group_type) {
            this.group_type = group_type;
        }

        public int getIs_all_banned() {
            return is_all_banned;
        }

        public void setIs_all_banned(int is_all_banned) {
            this.is_all_banned = is_all_banned;
        }

        public int getIs_pingbi() {
            return is_pingbi;
        }

        public void setIs_pingbi(int is_pingbi) {
            this.is_pingbi = is_pingbi;
        }

        public String getIs_manager() {
            return is_manager;
        }

        //群管理员
        public boolean getIsmanager(){
            boolean ismanager = false;

            // True only for the exact string "1"; null, "" or "0" give false.
            if(!TextUtils.isEmpty(is_manager) && "1".equals(is_manager))
            {
                ismanager = true;
            }
            return ismanager;
        }

        public void setIs_manager(String is_manager) {
            this.is_manager = is_manager;
        }

        //是否是群主
        public boolean getIsadmin(){
            boolean isadmin = false;
            // Applies the same test as getIsmanager to is_admin.
            if(!TextUtils.isEmpty(is_admin) && "1".equals(is_admin))
            {
                isadmin = true;
            }
            return isadmin;
        }

        public String getIs_admin() {
            return is_admin;
        }

        public void setIs_admin(String is_admin) {
            this.is_admin = is_admin;
        }

        public String getAdministrator_id() {
            return administrator_id;
        }

        //群主id
        public void setAdministrator_id(String administrator_id) {
            this.administrator_id = administrator_id;
        }

        public String getGroup_portrait() {
            return group_portrait;
        }

        public void setGroup_portrait(String group_portrait) {
            this.group_portrait = group_portrait;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getGroup_name() {
            return group_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public String getGroup_id() {
            return group_id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        public List<FocusBean> getFocusList() {
            return focusList;
        }

        public void setFocusList(List<FocusBean> focusList) {
            this.focusList = focusList;
        }

        public String getGroupUserSum() {
            return groupUserSum;
        }

        public void setGroupUserSum(String groupUserSum) {
            this.groupUserSum = groupUserSum;
        }

        public String getMyName() {
            return myName;
        }

        public void setMyName(String myName) {
            this.myName = myName;
        }
    }

    /**
     * Every field is a string defaulting to "", so its getter returns "" rather than null unless a
     * setter was given null.
     */
    public static class FocusBean implements Serializable {

        private String create_time="";
        private String group_id="";
        private String user_id="";
        private String target_user_id="";
        private String groupuserfocus_id="";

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

        public String getTarget_user_id() {
            return target_user_id;
        }

        public void setTarget_user_id(String target_user_id) {
            this.target_user_id = target_user_id;
        }

        public String getGroupuserfocus_id() {
            return groupuserfocus_id;
        }

        public void setGroupuserfocus_id(String groupuserfocus_id) {
            this.groupuserfocus_id = groupuserfocus_id;
        }
    }
}
