package com.hyphenate.chatuidemo.cache;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.hyphenate.easeui.domain.EaseUser;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the user and group display caches (name, avatar, account number) that
 * chats show. A user row counts as fresh for SqliteHelper.PAST_DUE after each server fetch or
 * login-side write; get() refetches a missing or stale one in the background. Database errors are
 * printed and swallowed.
 */
public class UserCacheManager {

    public interface OnUsCallback {
        void onSuccess(String name);
    }

    /**
     * Returns an empty list, not null, when the query throws.
     */
    public static List<UserCacheInfo> getAll() {
        List<UserCacheInfo> models = new ArrayList<>();
        try {
            models = SqliteHelper.getInstance().getUserDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    /**
     * The cached row, or null when none exists or the query fails. Never asks the server.
     */
    public static UserCacheInfo getFromCache(String userId) {
        UserCacheInfo model = null;
        try {
            Dao<UserCacheInfo, Integer> dao = SqliteHelper.getInstance().getUserDao();
            model = dao.queryBuilder().where().eq("userId", userId).queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Returns false only when a row for this id has expiredDate later than now.
     */
    private static boolean notExpired(String userId) {
        try {
            long count = SqliteHelper.getInstance().getUserDao().queryBuilder().where().eq("userId", userId)
                    .and().gt("expiredDate", System.currentTimeMillis()).countOf();
            return count == 0;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * The cached row as it is now (possibly null). When it is missing or stale, a server fetch is
     * started whose result shows on the next read.
     */
    public static UserCacheInfo get(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        if (notExpired(userId)) {
            upUseridData(userId, null);
        }
        return getFromCache(userId);
    }

    /**
     * The cached user as an EaseUser (nickname and avatar), or null when not cached.
     */
    public static EaseUser getEaseUser(String userId) {
        UserCacheInfo model = getFromCache(userId);
        if (model == null) {
            return null;
        }
        EaseUser user = new EaseUser(userId);
        user.setNickname(model.getNickName());
        user.setAvatar(model.getAvatarUrl());
        return user;
    }

    /**
     * Gives the user's name: at once from the cache, else after a server fetch. Nothing is called
     * when the fetch fails.
     */
    public static void getUser(final String userId, final OnUsCallback callback) {
        UserCacheInfo model = getFromCache(userId);
        if (model != null) {
            callback.onSuccess(model.getNickName());
            return;
        }
        upUseridData(userId, new UserWebManager.UserCallback() {
            @Override
            public void onCompleted(UserWebBean.DataBean dataBean) {
                callback.onSuccess(dataBean.getUser_name());
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Fetches the user from the server (api/user/getUserByUserId), stores name, portrait and
     * account number, then reports to the callback (which may be null).
     */
    public static void upUseridData(String userId, final UserWebManager.UserCallback callback) {
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        UserWebManager.getUserInfoAync(userId, new UserWebManager.UserCallback() {
            @Override
            public void onCompleted(UserWebBean.DataBean dataBean) {
                saveNum(dataBean.getUser_id(), dataBean.getUser_name(), dataBean.getPortrait(), dataBean.getId_card());
                if (callback != null) {
                    callback.onCompleted(dataBean);
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Name and avatar; the account number is kept.
     */
    public static void saveLogin(String userId, String name, String portrait) {
        save(userId, name, portrait, null);
    }

    public static void saveNum(String userId, String name, String portrait, String idCard) {
        save(userId, name, portrait, idCard);
    }

    private static synchronized void save(String userId, String name, String portrait, String idCard) {
        try {
            if (!TextUtils.isEmpty(userId)) {
                UserCacheInfo model = getFromCache(userId);
                if (model == null) {
                    model = new UserCacheInfo();
                    model.setUserId(userId);
                }
                model.setNickName(name);
                model.setAvatarUrl(portrait);
                if (idCard != null) {
                    model.setUsernum(idCard);
                }
                model.setExpiredDate(System.currentTimeMillis() + SqliteHelper.PAST_DUE);
                SqliteHelper.getInstance().getUserDao().createOrUpdate(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- groups

    /**
     * The cached group (userId = group id), or null when none exists or the query fails.
     */
    public static GroupCacheInfo getGroup(String groupId) {
        GroupCacheInfo model = null;
        try {
            model = SqliteHelper.getInstance().getGroupDao().queryBuilder().where().eq("userId", groupId)
                    .queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    private static GroupCacheInfo findOrNewGroup(String groupId) {
        GroupCacheInfo model = getGroup(groupId);
        if (model == null) {
            model = new GroupCacheInfo();
            model.setUserId(groupId);
        }
        return model;
    }

    private static void saveGroupRow(GroupCacheInfo model) {
        try {
            SqliteHelper.getInstance().getGroupDao().createOrUpdate(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the name; the portrait is kept.
     */
    public static synchronized void saveGroup(String groupId, String name) {
        if (!TextUtils.isEmpty(groupId)) {
            GroupCacheInfo model = findOrNewGroup(groupId);
            model.setNickName(name);
            saveGroupRow(model);
        }
    }

    public static synchronized void saveGroupNameimg(String groupId, String name, String portrait) {
        if (!TextUtils.isEmpty(groupId)) {
            GroupCacheInfo model = findOrNewGroup(groupId);
            model.setNickName(name);
            model.setAvatarUrl(portrait);
            saveGroupRow(model);
        }
    }

    /**
     * Name, portrait and the raw api/group/detail reply.
     */
    public static synchronized void saveGroupAdmin(String groupId, String name, String portrait, String json) {
        if (!TextUtils.isEmpty(groupId)) {
            GroupCacheInfo model = findOrNewGroup(groupId);
            model.setNickName(name);
            model.setAvatarUrl(portrait);
            model.setGroupInfo(json);
            saveGroupRow(model);
        }
    }

    /**
     * Stores the raw api/group/detail reply, and the name and portrait it holds.
     */
    public static synchronized void saveGroupsinfo(String groupId, String json) {
        if (!TextUtils.isEmpty(groupId)) {
            GroupCacheInfo model = findOrNewGroup(groupId);
            try {
                GroupWebBean bean = new Gson().fromJson(json, GroupWebBean.class);
                if (bean != null && bean.getData() != null) {
                    model.setNickName(bean.getData().getGroup_name());
                    model.setAvatarUrl(bean.getData().getGroup_portrait());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            model.setGroupInfo(json);
            saveGroupRow(model);
        }
    }

    public static synchronized void getDeleGroup(String groupId) {
        try {
            GroupCacheInfo model = getGroup(groupId);
            if (model != null) {
                SqliteHelper.getInstance().getGroupDao().delete(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- logout

    /**
     * Deletes every cached user.
     */
    public static synchronized void getDeleAll() {
        try {
            Dao<UserCacheInfo, Integer> dao = SqliteHelper.getInstance().getUserDao();
            dao.delete(dao.queryForAll());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every cached group.
     */
    public static synchronized void getDeleGroupUsers() {
        try {
            Dao<GroupCacheInfo, Integer> dao = SqliteHelper.getInstance().getGroupDao();
            dao.delete(dao.queryForAll());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
