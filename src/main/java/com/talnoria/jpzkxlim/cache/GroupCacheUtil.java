/*
 * Holds, in one lazily created instance, the in-memory state for group chats: member display
 * names, member lists for @-mentions, the users mentioned in the message being composed, and the
 * current user's group role flags. Names are resolved from the friend cache, then from the
 * per-group member cache, then from the in-memory map, and a lookup that succeeds is written back
 * to the map. Mentions work by storing GroupAtBean entries in toAtUserList and later matching
 * their names as substrings of the outgoing text. Depending on the state they touch, methods lock
 * on OBJ, on the instance, or on toAtUserList itself.
 */
package com.talnoria.jpzkxlim.cache;

import android.text.TextUtils;

import com.hyphenate.chatuidemo.cache.FriendsCacheInfo;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.cache.GroupUsNCacheInfo;
import com.hyphenate.chatuidemo.cache.GroupWebBean;
import com.hyphenate.chatuidemo.cache.GusNCacheManager;
import com.hyphenate.chatuidemo.cache.UserCacheInfo;
import com.talnoria.jpzkxlim.bean.GroupAtBean;
import com.talnoria.jpzkxlim.bean.GroupUserBean;
import com.talnoria.jpzkxlim.bean.GroupUserListBean;
import com.talnoria.jpzkxlim.bean.MemberXBean;
import com.talnoria.jpzkxlim.utils.ThreadTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GroupCacheUtil {

    private GroupCacheUtil() {
    }

    private static GroupCacheUtil instance = null;
    private static final Object OBJ = new Object();

    private String groupid = "";
    private GroupUserBean.DataBean groupdataBean = null;
    private GroupWebBean.DataBean groupAdminBean = null;
    /**
     * Display names keyed by the group id and the user id joined directly, so group "g1" and user
     * "u2" give the key "g1u2".
     */
    private HashMap<String, String> groupUser = new HashMap<>();
    /**
     * Members of the last group loaded by addGroupUsers or addGroupUsers1; addAtUser uses this map
     * to find a bean by user id.
     */
    private HashMap<String, GroupAtBean> groupOnlyUserId = new HashMap<>();//key是userId
    private HashMap<String, String> groupUserId = new HashMap<>();
    /**
     * Mention candidates per group id; each load replaces a group's whole list.
     */
    private HashMap<String, List<GroupAtBean>> groupUserNames = new HashMap<>();
    private HashMap<String, UserCacheInfo> myUser = new HashMap<>();
    /**
     * Users mentioned in the current draft. The list object is never reassigned, because it also
     * serves as a lock and getAtUsersList hands it out.
     */
    private List<GroupAtBean> toAtUserList = new ArrayList<>();


    public static GroupCacheUtil I() {
        synchronized (OBJ) {
            if (instance == null) {
                instance = new GroupCacheUtil();
            }
        }
        return instance;
    }

    public void setGroupdataBean(GroupUserBean.DataBean groupdataBean) {
        this.groupdataBean = groupdataBean;
    }

    public boolean getGroupAdminBean(String s) {
        // True only when the current user is a manager or admin and s is the all-members mention;
        // for ordinary members the result is always false.
        boolean isadmin = false;
        if (groupAdminBean != null) {
            if (groupAdminBean.getIsmanager() || groupAdminBean.getIsadmin()) {
                isadmin = getGroupAll(s);
            }
        }
        return isadmin;
    }

    public GroupWebBean.DataBean getGroupAdminBean() {
        return groupAdminBean;
    }

    private boolean getGroupAll(String s) {
        boolean isall = false;
        if (!TextUtils.isEmpty(s)) {
            // Removing spaces lets "@所有 成员" match as well as the compact form; other whitespace
            // characters are kept.
            s = s.replace(" ", "");
            if ("@所有成员".equals(s)) {
                isall = true;
            }
        }
        return isall;
    }

    public void setGroupAdminBean(GroupWebBean.DataBean groupAdminBean) {
        // Setting a new role bean drops the pending mentions, so they do not carry over to the
        // next group.
        if (toAtUserList != null) {
            toAtUserList.clear();
        }
        this.groupAdminBean = groupAdminBean;
    }

    public boolean getIsGroupBean() {
        boolean isBean = false;
        if (groupAdminBean != null) {
            isBean = true;
        }
        return isBean;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public synchronized void getGroupsName() {
        // The map is cleared at once but refilled on a background thread, so getGroupName called
        // right after may find nothing cached yet. The task reads the groupid field when it runs,
        // so setGroupid must be called first for the keys to carry the right group.
        deletGroupUs();
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                List<GroupUsNCacheInfo> listfriends = GusNCacheManager.getAll();
                if (listfriends != null && listfriends.size() > 0) {
                    synchronized (OBJ) {
                        for (GroupUsNCacheInfo friendsCacheInfo : listfriends) {
                            groupUser.put(groupid + friendsCacheInfo.getUser_id(), friendsCacheInfo.getGroup_user_nickname());
                        }
                    }
                }
            }
        });
    }

    public synchronized String getGroupName(String groupId, String userId) {
        // Lookup order is the friend nickname, then from the member cache the friend name, the
        // group nickname and the user name, with the first non-empty value winning; if the name is
        // still empty, the map value is used. The result can be null when nothing is cached under
        // the key.
        String name = "";
        synchronized (OBJ) {
            if (groupUser == null) {
                groupUser = new HashMap<>();
            }
            if (groupUserNames == null) {
                groupUserNames = new HashMap<>();
            }
            FriendsCacheInfo friendsCacheInfo = FriendsCacheManager.getFromCache(userId);
            if (friendsCacheInfo != null) {
                name = friendsCacheInfo.getTarget_user_nickname();
                // An empty friend nickname is stored as well and overwrites any earlier name under
                // the key, so the fallback below then returns the empty string.
                groupUser.put(groupId + userId, name);
            } else {
                GroupUsNCacheInfo groupUsNCacheInfo = GusNCacheManager.getGroupUs(groupId, userId);
                if (groupUsNCacheInfo != null) {
                    String s = "";
                    if (!TextUtils.isEmpty(groupUsNCacheInfo.getFriend_name())) {
                        s = groupUsNCacheInfo.getFriend_name();
                    }
                    if (TextUtils.isEmpty(s)) {
                        if (!TextUtils.isEmpty(groupUsNCacheInfo.getGroup_user_nickname())) {
                            s = groupUsNCacheInfo.getGroup_user_nickname();
                        }
                    }
                    if (TextUtils.isEmpty(s)) {
                        if (!TextUtils.isEmpty(groupUsNCacheInfo.getUser_name())) {
                            s = groupUsNCacheInfo.getUser_name();
                        }
                    }
                    name = s;
                    if (!TextUtils.isEmpty(name)) {
                        groupUser.put(groupId + userId, name);
                    }
                }
            }
            if (TextUtils.isEmpty(name)) {
                name = groupUser.get(groupId + userId);
            }
        }
        return name;
    }

    //@相关
    public synchronized String getGroupUserAtInfo(String groupId, String userId) {
        // Unlike getGroupName, this ignores the friend nickname and the in-memory map; it returns
        // "" and registers nothing when the member cache has no row.
        String s = "";
        GroupUsNCacheInfo groupUsNCacheInfo = GusNCacheManager.getGroupUs(groupId, userId);
        if (groupUsNCacheInfo != null) {
            if (TextUtils.isEmpty(s)) {
                if (!TextUtils.isEmpty(groupUsNCacheInfo.getGroup_user_nickname())) {
                    s = groupUsNCacheInfo.getGroup_user_nickname();
                }
            }
            if (TextUtils.isEmpty(s)) {
                if (!TextUtils.isEmpty(groupUsNCacheInfo.getUser_name())) {
                    s = groupUsNCacheInfo.getUser_name();
                }
            }
            GroupAtBean atBean = new GroupAtBean(groupId, userId, s);
            // The duplicate check relies on GroupAtBean.equals.
            if (!toAtUserList.contains(atBean)) {
                toAtUserList.add(atBean);
            }
        }
        return s;
    }

    //@相关
    public synchronized void addGroupUsers(String gorupid, List<GroupUserListBean.DataBean> listBeans) {
        // Null or empty input leaves both maps untouched. Otherwise groupOnlyUserId is cleared, so
        // it only holds the members of the latest group loaded.
        if (groupUserNames == null) {
            groupUserNames = new HashMap<>();
        }
        if (groupOnlyUserId == null) {
            groupOnlyUserId = new HashMap<>();
        }
        if (listBeans != null && listBeans.size() > 0) {
            groupOnlyUserId.clear();
            List<GroupAtBean> listname = new ArrayList<>();
            for (GroupUserListBean.DataBean dataBean : listBeans) {
                // The mention name comes from getGroupAtname here, while addGroupUsers1 uses the
                // group nickname.
                GroupAtBean groupAtBean = new GroupAtBean(gorupid, dataBean.getUser_id(), dataBean.getGroupAtname());
                listname.add(groupAtBean);
                groupOnlyUserId.put(dataBean.getUser_id(), groupAtBean);
            }
            groupUserNames.put(gorupid, listname);
        }
    }

    public synchronized void addGroupUsers1(String gorupid, List<MemberXBean.DataBean> listBeans) {
        if (groupUserNames == null) {
            groupUserNames = new HashMap<>();
        }
        if (groupOnlyUserId == null) {
            groupOnlyUserId = new HashMap<>();
        }
        if (listBeans != null && listBeans.size() > 0) {
            groupOnlyUserId.clear();
            List<GroupAtBean> listname = new ArrayList<>();
            for (MemberXBean.DataBean dataBean : listBeans) {
                GroupAtBean groupAtBean = new GroupAtBean(gorupid, dataBean.getUser_id(), dataBean.getGroup_user_nickname());
                listname.add(groupAtBean);
                groupOnlyUserId.put(dataBean.getUser_id(), groupAtBean);
            }
            groupUserNames.put(gorupid, listname);
        }
    }

    /**
     * 参与@的用户ids
     */
    public List<String> getAtUsers(String s) {
        // Returns null, not an empty list, when s is empty or no mention is pending. Otherwise it
        // returns the ids of pending users whose names occur in s: the text "@Amy hi" with Amy
        // (u1) and Bob (u2) pending gives [u1]. An empty pending name matches any text.
        List<String> atUsers = null;
        if (!TextUtils.isEmpty(s)) {
            synchronized (toAtUserList) {
                if (toAtUserList != null) {
                    if (toAtUserList.size() > 0) {
                        atUsers = new ArrayList<>();
                        for (GroupAtBean atBeans : toAtUserList) {
                            String name = atBeans.getUsername();
                            if (s.contains(name)) {
                                atUsers.add(atBeans.getUserid());
                            }
                        }
                    }
                }
            }
        }
        return atUsers;
    }

    public List<GroupAtBean> getAtUsersList() {
        return toAtUserList;
    }

    /**
     * 是否是注册@
     */
    public boolean getGroupAtID(String s) {
        // Uses the same substring rule as getAtUsers, so the text "@Bob ok" with Bob pending gives
        // true.
        boolean is = false;
        if (!TextUtils.isEmpty(s)) {
            synchronized (toAtUserList) {
                Iterator<GroupAtBean> iterator = toAtUserList.iterator();
                while (iterator.hasNext()) {
                    GroupAtBean atBeans = iterator.next();
                    String name = atBeans.getUsername();
                    if (s.contains(name)) {
                        is = true;
                        break;
                    }
                }
            }
        }
        return is;
    }

    public void addAtUser(String userId) {
        synchronized (toAtUserList) {
            if (groupOnlyUserId == null) {
                groupOnlyUserId = new HashMap<>();
            }
            // Only users loaded by the latest addGroupUsers or addGroupUsers1 call are found;
            // unknown ids are ignored.
            GroupAtBean gat = groupOnlyUserId.get(userId);
            if (gat != null && !toAtUserList.contains(gat)) {
                toAtUserList.add(gat);
            }
        }
    }

    public void deleToAtUserList(String userId) {
        // Rebuilds the contents in place instead of assigning a new list, which keeps the same
        // object that other methods lock on; every entry for userId is dropped.
        List<GroupAtBean> atBeanList = new ArrayList<>();
        if (toAtUserList != null) {
            if (toAtUserList.size() > 0) {
                for (GroupAtBean bean : toAtUserList) {
                    if (!bean.getUserid().equals(userId)) {
                        atBeanList.add(bean);
                    }
                }
                toAtUserList.clear();
                toAtUserList.addAll(atBeanList);
            }
        }
    }

    public void editGroupName(String groupid, String userId, String userName) {
        // Updates the map and the persistent member cache together; an empty name changes neither.
        synchronized (OBJ) {
            if (groupUser == null) {
                groupUser = new HashMap<>();
            }
            if (!TextUtils.isEmpty(userName)) {
                groupUser.put(groupid + userId, userName);
                GusNCacheManager.editGroupUSNName(groupid, userId, userName);
            }
        }
    }

    /**
     * 群是否是全体禁言
     *
     * @return true是禁言
     */
    public boolean isShield() {
        // True only when both beans are loaded, the role bean's getIsallbanned is false and the
        // group bean's getIsshield is true; if either bean is missing, the result is false.
        boolean isshield = false;
        if (groupAdminBean != null && groupdataBean != null) {
            if (!groupAdminBean.getIsallbanned()) {
                if (groupdataBean.getIsshield()) {
                    isshield = true;
                }
            }
        }
        return isshield;
    }

    /**
     * 是否是管理员
     * true是管理员
     */
    public boolean isAdmin() {
        // Applies the same role test as getGroupAdminBean(String) but does not check any text.
        boolean isadmin = false;
        if (groupAdminBean != null) {
            if (groupAdminBean.getIsmanager() || groupAdminBean.getIsadmin()) {
                isadmin = true;
            }
        }
        return isadmin;
    }

    public void deleteAllGoods() {
        // Clears the same name map as deletGroupUs.
        if (groupUser != null) {
            groupUser.clear();
        } else {
            groupUser = new HashMap<>();
        }
    }

    public void deletGroupUs() {
        if (groupUser != null) {
            groupUser.clear();
        } else {
            groupUser = new HashMap<>();
        }
    }

    public void deletUser() {
        if (myUser != null) {
            myUser.clear();
        } else {
            myUser = new HashMap<>();
        }
    }
}
