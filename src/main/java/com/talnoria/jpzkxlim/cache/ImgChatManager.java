/*
 * Static helpers that store one chat-background image URL per conversation in an ORMLite table
 * reached through SqliteHelper. Rows are looked up by the userId column when the chat type is 1
 * and by the groupId column otherwise. Writes put the same id in both columns. Query and write
 * errors are printed and become null results or no-ops.
 */
package com.talnoria.jpzkxlim.cache;

import android.text.TextUtils;

import com.hyphenate.chatuidemo.cache.SqliteHelper;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class ImgChatManager {

    public static List<ImgChatBgCacheInfo> getAll() {
        Dao<ImgChatBgCacheInfo, Integer> mImgChatBgCacheInfo = SqliteHelper.getInstance().getmImgChatBgCacheInfo();
        List<ImgChatBgCacheInfo> imgChatBgCacheInfos = null;
        try {
            // A failed query yields null, so callers must tell null apart from an empty list.
            imgChatBgCacheInfos = mImgChatBgCacheInfo.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
            imgChatBgCacheInfos = null;
        }
        return imgChatBgCacheInfos;
    }

    public static ImgChatBgCacheInfo getFromCache(String userid, int chattype) {
        ImgChatBgCacheInfo imgChatBgCacheInfo = null;
        try {
            Dao<ImgChatBgCacheInfo, Integer> mImgChatBgCacheInfo = SqliteHelper.getInstance().getmImgChatBgCacheInfo();
            // Any chat type other than 1 searches groupId. Because save writes the id to both
            // columns, save("g7", 2, url) is also found by getFromCache("g7", 1). Only the first
            // match is returned.
            if (chattype == 1) {
                imgChatBgCacheInfo = mImgChatBgCacheInfo.queryBuilder().where().eq("userId", userid).queryForFirst();
            } else {
                imgChatBgCacheInfo = mImgChatBgCacheInfo.queryBuilder().where().eq("groupId", userid).queryForFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
            imgChatBgCacheInfo = null;
        }
        return imgChatBgCacheInfo;
    }

    public static void save(String userid, int chatType, String imgurl) {
        try {
            Dao<ImgChatBgCacheInfo, Integer> mImgChatBgCacheInfo = SqliteHelper.getInstance().getmImgChatBgCacheInfo();
            // Reusing an existing row keeps its key, so createOrUpdate updates it instead of
            // adding a second row for the same conversation.
            ImgChatBgCacheInfo user = getFromCache(userid, chatType);
            if (user == null) {
                user = new ImgChatBgCacheInfo();
            }
            user.setUserId(userid);
            user.setGroupId(userid);
            user.setChatType(chatType);
            user.setBgImgUrl(imgurl);
            // The expiry is ten seconds after the write, because currentTimeMillis counts
            // milliseconds.
            user.setExpiredDate(System.currentTimeMillis() + 10 * 1000);
            mImgChatBgCacheInfo.createOrUpdate(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改
     */
    public static synchronized void editBg(String userId, int chatType, String imgurl) {
        Dao<ImgChatBgCacheInfo, Integer> mImgChatBgCacheInfo = SqliteHelper.getInstance().getmImgChatBgCacheInfo();
        try {
            // An empty id does nothing. For an existing row only the URL changes, and its chat
            // type and expiry date are kept.
            if (!TextUtils.isEmpty(userId)) {
                ImgChatBgCacheInfo model = getFromCache(userId, chatType);
                if (model != null) {
                    model.setBgImgUrl(imgurl);
                    mImgChatBgCacheInfo.createOrUpdate(model);
                } else {
                    ImgChatBgCacheInfo models = new ImgChatBgCacheInfo();
                    models.setUserId(userId);
                    models.setGroupId(userId);
                    models.setChatType(chatType);
                    models.setBgImgUrl(imgurl);
                    models.setExpiredDate(System.currentTimeMillis() + 10 * 1000);
                    mImgChatBgCacheInfo.createOrUpdate(models);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dele(String userId, int chatType) {
        try {
            Dao<ImgChatBgCacheInfo, Integer> mImgChatBgCacheInfo = SqliteHelper.getInstance().getmImgChatBgCacheInfo();
            try {
                // Looks up the row first and then deletes that object; any error from the lookup
                // or the delete is printed, not thrown.
                ImgChatBgCacheInfo model = getFromCache(userId, chatType);
                mImgChatBgCacheInfo.delete(model);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleAll() {
        try {
            Dao<ImgChatBgCacheInfo, Integer> mImgChatBgCacheInfo = SqliteHelper.getInstance().getmImgChatBgCacheInfo();
            try {
                // Loads every row and deletes them as one collection.
                List<ImgChatBgCacheInfo> list = mImgChatBgCacheInfo.queryForAll();
                mImgChatBgCacheInfo.delete(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
