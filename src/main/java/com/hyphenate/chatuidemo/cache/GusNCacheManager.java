/*
 * Keeps an ORMLite-backed local cache of group members, one row per group id and user id, read and
 * written through the DAO from SqliteHelper. Rows are written from server member beans with an
 * expiry of now plus SqliteHelper.PAST_DUE; getGroupUs uses notGroupUsExpired to decide whether to
 * fetch a fresh copy in the background while still returning whatever is cached. Lookups run by
 * user id, by a display name, or for a whole group, and the edit methods change single fields of a
 * row that already exists. Every method catches its own exceptions and prints them, so failures
 * show up as null results or skipped writes.
 */
package com.hyphenate.chatuidemo.cache;

import com.j256.ormlite.dao.Dao;
import com.talnoria.jpzkxlim.bean.GroupUserBean;
import com.talnoria.jpzkxlim.bean.GroupUserListBean;
import com.talnoria.jpzkxlim.utils.ThreadTool;

import java.util.List;

public class GusNCacheManager {

    /**
     * Reads rows across every group, not just one; returns null if the query throws.
     */
    public static List<GroupUsNCacheInfo> getAll() {
        List<GroupUsNCacheInfo> list = null;
        Dao<GroupUsNCacheInfo, Integer> dao = SqliteHelper.getInstance().getGusNDao();
        try {
            list = dao.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Delegates to the list form of getFromCache, so the result is null on failure and possibly
     * empty when the group has no cached rows.
     */
    public static List<GroupUsNCacheInfo> getAll(String gorupid) {
        List<GroupUsNCacheInfo> list = null;
        try {
            list = getFromCache(gorupid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Upserts each bean: an existing row is found by the groupid argument plus the bean's user id,
     * so it keeps its id and createOrUpdate updates it instead of inserting a duplicate; otherwise
     * a new row is created. The group_id written comes from the bean, not the argument. Each bean
     * has its own try, so one failing bean does not stop the rest. A null or empty list writes
     * nothing.
     */
    public static void saveAll(String groupid, List<GroupUserListBean.DataBean> dataBeans) {
        try {
            Dao<GroupUsNCacheInfo, Integer> dao = SqliteHelper.getInstance().getGusNDao();
            if (dataBeans != null && dataBeans.size() > 0) {
                for (GroupUserListBean.DataBean dataBean : dataBeans) {
                    try {
                        GroupUsNCacheInfo user = getFromCache(groupid, dataBean.getUser_id());
                        if (user == null) {
                            user = new GroupUsNCacheInfo();
                        }
                        user.setGroup_id(dataBean.getGroup_id());
                        user.setUser_id(dataBean.getUser_id());
                        user.setId_card(dataBean.getId_card());
                        user.setGroup_user_nickname(dataBean.getGroup_user_nickname());
                        user.setFriend_name(dataBean.getFriend_name());
                        user.setUser_name(dataBean.getUser_name());
                        user.setIs_administrator(dataBean.getIs_administrator());
                        user.setIs_manager(dataBean.getIs_manager());
                        user.setPortrait(dataBean.getPortrait());
                        // Each write restarts the expiry window, e.g. written at time T the row
                        // counts as fresh until T + PAST_DUE.
                        user.setExpiredDate(System.currentTimeMillis() + SqliteHelper.PAST_DUE);
                        dao.createOrUpdate(user);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same upsert as saveAll for a single bean, but it also stores the bean's jinyan_time_end,
     * turned into a string, in is_isshield_end, which the list-saving methods do not write.
     */
    public static void save(String groupid, GroupUserListBean.DataBean dataBean) {
        try {
            Dao<GroupUsNCacheInfo, Integer> dao = SqliteHelper.getInstance().getGusNDao();
            if (dataBean != null) {
                GroupUsNCacheInfo user = getFromCache(groupid, dataBean.getUser_id());
                if (user == null) {
                    user = new GroupUsNCacheInfo();
                }
                user.setGroup_id(dataBean.getGroup_id());
                user.setUser_id(dataBean.getUser_id());
                user.setId_card(dataBean.getId_card());
                user.setGroup_user_nickname(dataBean.getGroup_user_nickname());
                user.setFriend_name(dataBean.getFriend_name());
                user.setUser_name(dataBean.getUser_name());
                user.setIs_administrator(dataBean.getIs_administrator());
                user.setIs_manager(dataBean.getIs_manager());
                user.setPortrait(dataBean.getPortrait());
                user.setExpiredDate(System.currentTimeMillis() + SqliteHelper.PAST_DUE);
                // Concatenating with "" turns the value into its string form before it is stored.
                user.setIs_isshield_end(dataBean.getJinyan_time_end() + "");
                dao.createOrUpdate(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从缓存中获取群成员信息，如果缓存已过期则异步从网络更新缓存
     *
     * @param groupid 群id
     * @param userid  用户id
     */
    public static GroupUsNCacheInfo getGroupUs(final String groupid, final String userid) {
        // notGroupUsExpired returns true when no row for this pair has an expiry later than now,
        // so a missing row and an expired row both start a background fetch.
        if (notGroupUsExpired(groupid, userid)) {
            // The fetch is asynchronous, so this call does not wait for it: the value returned
            // below is the current cached row, which may be stale or null, and the fresh data only
            // appears on a later call.
            UserWebManager.getGroupUsAync(groupid, userid, new UserWebManager.OnGroupUsCallback() {
                @Override
                public void onSuccess(String groupid, GroupUserBean.DataBean dataBean) {
                    // Copies the single-member bean into the list bean type so save can be reused;
                    // save does not read the start or now times copied here.
                    GroupUserListBean.DataBean listDataBean = new GroupUserListBean.DataBean();
                    listDataBean.setGroup_user_nickname(dataBean.getGroup_user_nickname());
                    listDataBean.setGroup_id(dataBean.getGroup_id());
                    listDataBean.setUser_id(dataBean.getUser_id());
                    listDataBean.setFriend_name(dataBean.getFriend_name());
                    listDataBean.setUser_name(dataBean.getUser_name());
                    listDataBean.setId_card(dataBean.getId_card());
                    listDataBean.setIs_administrator(dataBean.getIs_administrator());
                    listDataBean.setIs_manager(dataBean.getIs_manager());
                    listDataBean.setPortrait(dataBean.getPortrait());
                    listDataBean.setJinyan_time_end(dataBean.getJinyan_time_end());
                    listDataBean.setJinyan_time_start(dataBean.getJinyan_time_start());
                    listDataBean.setNow_time(dataBean.getNow_time());
                    GusNCacheManager.save(groupid, listDataBean);
                }

                // A failed fetch leaves the cache as it was, so the next call will try again.
                @Override
                public void onError() {

                }
            });
        }
        return getGroupUsInfo(groupid, userid);
    }

    /**
     * Resolves a member by a display name rather than an id; see getFromNameCache for the order of
     * fields tried.
     */
    public static GroupUsNCacheInfo getGroupUsName(final String groupid, final String username) {
        GroupUsNCacheInfo info = getFromNameCache(groupid, username);
        return info;
    }

    /**
     * Counts rows for the pair whose expiredDate is later than the current time. The result starts
     * true and becomes false only when at least one such row exists, so a query error also yields
     * true. For example, a row with expiredDate T + PAST_DUE read at T + 1 gives a count of 1 and
     * returns false.
     */
    public static boolean notGroupUsExpired(String groupid, String userid) {
        boolean result = true;
        Dao<GroupUsNCacheInfo, Integer> dao = SqliteHelper.getInstance().getGusNDao();
        try {
            long cnt = dao.queryBuilder().where().eq("group_id", groupid).and().eq("user_id", userid).and()
                    .gt("expiredDate", System.currentTimeMillis()).countOf();
            if (cnt > 0) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Public wrapper around the private single-row lookup; null when there is no row or the query
     * fails.
     */
    public static GroupUsNCacheInfo getGroupUsInfo(String grourpId, String userId) {
        GroupUsNCacheInfo info = null;
        try {
            info = getFromCache(grourpId, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Returns the first row matching both group id and user id, or null. The save methods rely on
     * this to reuse the existing row's id when they upsert.
     */
    private static GroupUsNCacheInfo getFromCache(String groudId, String userId) {
        GroupUsNCacheInfo info = null;
        try {
            Dao<GroupUsNCacheInfo, Integer> dao = SqliteHelper.getInstance().getGusNDao();
            info = dao.queryBuilder().where().eq("group_id", groudId).and().eq("user_id", userId).queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Tries friend_name, then group_user_nickname, then user_name within the group, and returns
     * the first hit. So if one member's nickname and another member's friend name are both equal
     * to userName, the friend_name match wins. Returns null when nothing matches or a query
     * throws.
     */
    private static GroupUsNCacheInfo getFromNameCache(String groudId, String userName) {
        try {
            Dao<GroupUsNCacheInfo, Integer> dao = SqliteHelper.getInstance().getGusNDao();
            GroupUsNCacheInfo info = dao.queryBuilder().where().eq("group_id", groudId).and().eq("friend_name", userName).queryForFirst();
            if (info != null) {
                return info;
            }
            info = dao.queryBuilder().where().eq("group_id", groudId).and().eq("group_user_nickname", userName).queryForFirst();
            if (info != null) {
                return info;
            }
            info = dao.queryBuilder().where().eq("group_id", groudId).and().eq("user_name", userName).queryForFirst();
            if (info != null) {
                return info;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every cached row for one group, with no expiry check; null when the query fails.
     */
    public static List<GroupUsNCacheInfo> getFromCache(String groudId) {
        List<GroupUsNCacheInfo> list = null;
        try {
            Dao<GroupUsNCacheInfo, Integer> dao = SqliteHelper.getInstance().getGusNDao();
            list = dao.queryBuilder().where().eq("group_id", groudId).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Changes the nickname only on an already cached row; if there is no row, nothing is written.
     * expiredDate is left as it was.
     */
    public static void editGroupUSNName(String groupid, String userid, String name) {
        Dao<GroupUsNCacheInfo, Integer> dao = SqliteHelper.getInstance().getGusNDao();
        try {
            GroupUsNCacheInfo model = getFromCache(groupid, userid);
            if (model != null) {
                model.setGroup_user_nickname(name);
                dao.createOrUpdate(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when both rows are cached. The row for userid gets is_administrator "1" and the
     * row for adminid gets "2", and both get is_manager "2". The rows are saved one after the
     * other with no transaction, so a failure on the second write leaves the first change in
     * place.
     */
    public static void editGroupUSNAdmin(String groupid, String adminid, String userid) {
        Dao<GroupUsNCacheInfo, Integer> dao = SqliteHelper.getInstance().getGusNDao();
        try {
            GroupUsNCacheInfo adminModel = getFromCache(groupid, adminid);
            GroupUsNCacheInfo model = getFromCache(groupid, userid);
            if (model != null && adminModel != null) {
                model.setIs_administrator("1");
                model.setIs_manager("2");
                adminModel.setIs_administrator("2");
                adminModel.setIs_manager("2");
                dao.createOrUpdate(model);
                dao.createOrUpdate(adminModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the given is_manager value as is on an existing row; there is no row to change if the
     * member was never cached.
     */
    public static void editGroupUSNManager(String groupid, String userid, String isManager) {
        Dao<GroupUsNCacheInfo, Integer> dao = SqliteHelper.getInstance().getGusNDao();
        try {
            GroupUsNCacheInfo model = getFromCache(groupid, userid);
            if (model != null) {
                model.setIs_manager(isManager);
                dao.createOrUpdate(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes is_shield, a different field from the is_isshield_end that save fills in.
     */
    public static void editGroupUSNShield(String groupid, String userid, String shield) {
        Dao<GroupUsNCacheInfo, Integer> dao = SqliteHelper.getInstance().getGusNDao();
        try {
            GroupUsNCacheInfo model = getFromCache(groupid, userid);
            if (model != null) {
                model.setIs_shield(shield);
                dao.createOrUpdate(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Upserts the same way as saveAll and does not set is_isshield_end either.
     */
    public static void addGroupUsS(String groupid,final List<GroupUserListBean.DataBean> dataBeans){
        try {
            Dao<GroupUsNCacheInfo, Integer> dao = SqliteHelper.getInstance().getGusNDao();
            if (dataBeans != null && dataBeans.size() > 0) {
                for (GroupUserListBean.DataBean dataBean : dataBeans) {
                    try {
                        GroupUsNCacheInfo user = getFromCache(groupid, dataBean.getUser_id());
                        if (user == null) {
                            user = new GroupUsNCacheInfo();
                        }
                        user.setGroup_id(dataBean.getGroup_id());
                        user.setUser_id(dataBean.getUser_id());
                        user.setId_card(dataBean.getId_card());
                        user.setGroup_user_nickname(dataBean.getGroup_user_nickname());
                        user.setFriend_name(dataBean.getFriend_name());
                        user.setUser_name(dataBean.getUser_name());
                        user.setIs_administrator(dataBean.getIs_administrator());
                        user.setIs_manager(dataBean.getIs_manager());
                        user.setPortrait(dataBean.getPortrait());
                        user.setExpiredDate(System.currentTimeMillis() + SqliteHelper.PAST_DUE);
                        dao.createOrUpdate(user);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The deletion runs as a Runnable passed to ThreadTool.I().executeSafe, so this method returns
     * before any row is removed. user_id may hold several ids separated by commas. For example,
     * "a,b" deletes the rows for a and for b, while a string with no comma splits into one piece
     * and the whole string is used as the id.
     */
    public static void deleGroupUsSS(final String groupid, final String user_id){
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] ids = user_id.split(",");
                    if (ids.length == 1) {
                        deleGroupUSN(groupid,user_id);
                    } else {
                        // Each id is deleted separately, and deleGroupUSN catches its own errors,
                        // so a failure on one id does not stop the others.
                        for (int i = 0; i < ids.length; i++) {
                            deleGroupUSN(groupid,ids[i]);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up the row first because the DAO deletes by entity; any error in the lookup or the
     * delete is caught and printed.
     */
    private static void deleGroupUSN(final String groupid, final String userid){
        try {
            Dao<GroupUsNCacheInfo,Integer> dao = SqliteHelper.getInstance().getGusNDao();
            try {
                GroupUsNCacheInfo model = getFromCache(groupid,userid);
                dao.delete(model);
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the group's rows and deletes them as one collection. Rows of other groups stay.
     */
    public static void deleAll(String groupid){
        try{
            Dao<GroupUsNCacheInfo,Integer> dao = SqliteHelper.getInstance().getGusNDao();
            try{
                List<GroupUsNCacheInfo> list = getFromCache(groupid);
                dao.delete(list);
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes every cached member row across all groups, for example when the whole cache has to
     * be cleared.
     */
    public static void deleAll(){
        try{
            Dao<GroupUsNCacheInfo,Integer> dao = SqliteHelper.getInstance().getGusNDao();
            try{
                List<GroupUsNCacheInfo> list = dao.queryForAll();
                dao.delete(list);
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
