package com.hyphenate.chatuidemo.cache;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.talnoria.jpzkxlim.bean.OnLineBean;
import com.talnoria.jpzkxlim.bean.TopDateBean;

import java.util.List;

/**
 * Chat-list flags kept locally: which friends are online (api/common/getOnlineUserId) and which
 * chats are pinned ("roof", api/contacts/getTopData). The chat list reads them back with
 * isOnLine / isRoof. Database errors are printed and swallowed.
 */
public class ChatListManager {

    private static boolean has(String targetId, int listType) {
        if (TextUtils.isEmpty(targetId)) {
            return false;
        }
        try {
            return SqliteHelper.getInstance().getChatListDao().queryBuilder().where()
                    .eq("targetId", targetId).and().eq("listType", listType).countOf() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static synchronized void add(String targetId, int listType, String chatType) {
        try {
            if (!TextUtils.isEmpty(targetId) && !has(targetId, listType)) {
                SqliteHelper.getInstance().getChatListDao()
                        .create(new ChatListCacheInfo(targetId, listType, chatType));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the rows of one list, all of them when targetId is null.
     */
    private static synchronized void remove(String targetId, int listType) {
        try {
            Dao<ChatListCacheInfo, Integer> dao = SqliteHelper.getInstance().getChatListDao();
            DeleteBuilder<ChatListCacheInfo, Integer> delete = dao.deleteBuilder();
            if (targetId == null) {
                delete.where().eq("listType", listType);
            } else {
                delete.where().eq("targetId", targetId).and().eq("listType", listType);
            }
            delete.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isOnLine(String userId) {
        return has(userId, ChatListCacheInfo.ONLINE);
    }

    public static boolean isRoof(String targetId) {
        return has(targetId, ChatListCacheInfo.ROOF);
    }

    public static void saveOnLine(List<OnLineBean.DataBean> dataBeans) {
        if (dataBeans != null) {
            for (OnLineBean.DataBean dataBean : dataBeans) {
                if (dataBean != null) {
                    saveSingleOnLine(dataBean.getId());
                }
            }
        }
    }

    public static void saveSingleOnLine(String userId) {
        add(userId, ChatListCacheInfo.ONLINE, "1");
    }

    /**
     * Takes the id as a whole (no comma splitting). An empty id does nothing.
     */
    public static void deleOnLine(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            remove(userId, ChatListCacheInfo.ONLINE);
        }
    }

    public static void deleOnLineAll() {
        remove(null, ChatListCacheInfo.ONLINE);
    }

    public static void saveRoof(List<TopDateBean.DataBean> dataBeans) {
        if (dataBeans != null) {
            for (TopDateBean.DataBean dataBean : dataBeans) {
                if (dataBean != null) {
                    add(dataBean.getTarget_id(), ChatListCacheInfo.ROOF, dataBean.getType());
                }
            }
        }
    }

    public static void deleRoof(String targetId) {
        if (!TextUtils.isEmpty(targetId)) {
            remove(targetId, ChatListCacheInfo.ROOF);
        }
    }

    public static void deleRoofAll() {
        remove(null, ChatListCacheInfo.ROOF);
    }
}
