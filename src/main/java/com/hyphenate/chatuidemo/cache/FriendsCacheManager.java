package com.hyphenate.chatuidemo.cache;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.talnoria.jpzkxlim.bean.ContXBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the friends table, the contact list's local copy. One row per userId;
 * database errors are printed and swallowed.
 */
public class FriendsCacheManager {

    /**
     * Returns an empty list, not null, when the query throws (callers read size() directly).
     */
    public static List<FriendsCacheInfo> getAll() {
        List<FriendsCacheInfo> models = new ArrayList<>();
        try {
            models = SqliteHelper.getInstance().getFriendsDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    /**
     * Returns the friend's row, or null when the id is empty, unknown or the query fails.
     */
    public static FriendsCacheInfo getFromCache(String userId) {
        FriendsCacheInfo model = null;
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        try {
            Dao<FriendsCacheInfo, Integer> dao = SqliteHelper.getInstance().getFriendsDao();
            model = dao.queryBuilder().where().eq("userId", userId).queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    private static FriendsCacheInfo findOrNew(String userId) {
        FriendsCacheInfo model = getFromCache(userId);
        if (model == null) {
            model = new FriendsCacheInfo();
            model.setUserId(userId);
        }
        return model;
    }

    /**
     * Friend-list sync: writes every field of the server row (api/contacts/friendList).
     */
    public static synchronized void save(ContXBean.DataBean bean) {
        try {
            if (bean != null && !TextUtils.isEmpty(bean.getUser_id())) {
                FriendsCacheInfo model = findOrNew(bean.getUser_id());
                model.setTarget_user_nickname(bean.getTarget_user_nickname());
                model.setUsername(bean.getFriend_self_name());
                model.setPortrait(bean.getPortrait());
                model.setId_card(bean.getId_card());
                model.setIs_star(bean.getIs_star());
                model.setIs_shield(bean.getIs_shield());
                model.setIs_yhjf(bean.getIsIntyhjf());
                SqliteHelper.getInstance().getFriendsDao().createOrUpdate(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After viewing a profile (api/user/getUserByUserId): a friend's row is created or refreshed;
     * for someone who is not (or no longer reported as) a friend only an existing row is refreshed,
     * so viewing a stranger never adds them to the contacts. The remark and shield flag are kept.
     */
    public static synchronized void save(UserWebBean.DataBean bean) {
        try {
            if (bean != null && !TextUtils.isEmpty(bean.getUser_id())) {
                FriendsCacheInfo model = getFromCache(bean.getUser_id());
                if (model == null) {
                    if (!bean.IsFriend()) {
                        return;
                    }
                    model = findOrNew(bean.getUser_id());
                }
                model.setTarget_user_nickname(bean.getUser_name());
                model.setPortrait(bean.getPortrait());
                model.setId_card(bean.getId_card());
                model.setIs_star(bean.IsStar() ? 1 : 2);
                model.setIs_yhjf(bean.getIsIntyhjf());
                SqliteHelper.getInstance().getFriendsDao().createOrUpdate(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a row read earlier with getFromCache back after the caller changed it.
     */
    public static synchronized void saveSingle(FriendsCacheInfo model) {
        try {
            if (model != null) {
                SqliteHelper.getInstance().getFriendsDao().createOrUpdate(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new friend from a profile fetch: their name and portrait; other fields keep their value
     * (or the defaults: not starred, not muted, no burn after reading).
     */
    public static synchronized void saveSingle(String userId, String name, String portrait) {
        try {
            if (!TextUtils.isEmpty(userId)) {
                FriendsCacheInfo model = getFromCache(userId);
                if (model == null) {
                    model = findOrNew(userId);
                    model.setIs_star(2);
                    model.setIs_shield(2);
                    model.setIs_yhjf(2);
                }
                model.setTarget_user_nickname(name);
                model.setPortrait(portrait);
                SqliteHelper.getInstance().getFriendsDao().createOrUpdate(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets my remark for the friend. An unknown friend is ignored.
     */
    public static synchronized void editFriend(String userId, String remarkName) {
        FriendsCacheInfo model = getFromCache(userId);
        if (model != null) {
            model.setUsername(remarkName);
            saveSingle(model);
        }
    }

    /**
     * 1 = starred, 2 = not. An unknown friend is ignored.
     */
    public static synchronized void editFriendStar(String userId, int star) {
        FriendsCacheInfo model = getFromCache(userId);
        if (model != null) {
            model.setIs_star(star);
            saveSingle(model);
        }
    }

    /**
     * 1 = muted (do not disturb), 2 = not. An unknown friend is ignored.
     */
    public static synchronized void editFriendShield(String userId, int shield) {
        FriendsCacheInfo model = getFromCache(userId);
        if (model != null) {
            model.setIs_shield(shield);
            saveSingle(model);
        }
    }

    public static synchronized void deleFriend(String userId) {
        try {
            FriendsCacheInfo model = getFromCache(userId);
            if (model != null) {
                SqliteHelper.getInstance().getFriendsDao().delete(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void deleAll() {
        try {
            Dao<FriendsCacheInfo, Integer> dao = SqliteHelper.getInstance().getFriendsDao();
            dao.delete(dao.queryForAll());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
