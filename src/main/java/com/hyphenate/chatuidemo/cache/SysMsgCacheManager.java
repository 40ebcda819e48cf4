package com.hyphenate.chatuidemo.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

/**
 * Unread system notices (friend requests, group invitations and join requests), recorded by
 * DemoHelper when they arrive; their count is the badge of the contacts tab. Opening the new
 * friends list or the group list clears that kind. Database errors are printed and swallowed.
 */
public class SysMsgCacheManager {

    /**
     * The number of unread notices; 0 when the query fails.
     */
    public static int getAll() {
        try {
            return (int) SqliteHelper.getInstance().getSysMsgDao().countOf();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static void saveNewFriendMsg(String fromId) {
        save(new SysMsgCacheInfo(SysMsgCacheInfo.NEW_FRIEND, fromId, null));
    }

    public static void saveGroupMsg(String groupId, String fromId) {
        save(new SysMsgCacheInfo(SysMsgCacheInfo.GROUP, fromId, groupId));
    }

    private static synchronized void save(SysMsgCacheInfo model) {
        try {
            SqliteHelper.getInstance().getSysMsgDao().create(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleNewFriendMsg() {
        dele(SysMsgCacheInfo.NEW_FRIEND);
    }

    public static void deleGroupMsg() {
        dele(SysMsgCacheInfo.GROUP);
    }

    private static synchronized void dele(int msgType) {
        try {
            Dao<SysMsgCacheInfo, Integer> dao = SqliteHelper.getInstance().getSysMsgDao();
            DeleteBuilder<SysMsgCacheInfo, Integer> delete = dao.deleteBuilder();
            delete.where().eq("msgType", msgType);
            delete.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
