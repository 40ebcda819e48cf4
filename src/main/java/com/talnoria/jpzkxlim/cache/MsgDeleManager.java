/*
 * Applies server lists of group messages to remove and records each removed message id, with its
 * group id, in an ORMLite table. saveAllMsg walks the group entries. For each message id it
 * deletes the local ding record and recalls the message through the chat SDK, then upserts a
 * record with a short expiry. A response with an empty data list clears the whole table instead.
 * The other methods read or delete these records by message id or group id and return null when a
 * query fails.
 */
package com.talnoria.jpzkxlim.cache;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.cache.SqliteHelper;
import com.hyphenate.easeui.model.EaseDingMessageHelper;
import com.j256.ormlite.dao.Dao;
import com.talnoria.jpzkxlim.bean.MsgDeleBean;

import java.util.List;

public class MsgDeleManager {

    /**
     * 列表
     */
    public static List<MsgDeleCacheInfo> getAll() {
        Dao<MsgDeleCacheInfo, Integer> mMsgDeleCacheInfo = SqliteHelper.getInstance().getmMsgDeleCacheInfo();
        List<MsgDeleCacheInfo> msgDeleCacheInfos = null;
        try {
            msgDeleCacheInfos = mMsgDeleCacheInfo.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
            msgDeleCacheInfos = null;
        }
        return msgDeleCacheInfos;
    }

    public static List<MsgDeleCacheInfo> getGroupAll(String groupid) {
        return getFromListCache(groupid);
    }

    //保存Msg
    public static void saveAllMsg(MsgDeleBean dataBeans) {
        // A null bean or null data does nothing. An empty data list deletes all stored records,
        // while a non-empty one only adds or updates records and never removes old ones.
        if (dataBeans != null) {
            if (dataBeans.getData() != null) {
                if (dataBeans.getData().size() > 0) {
                    for (MsgDeleBean.DataBean dataBean : dataBeans.getData()) {
                        saveGroupMsg(dataBean);
                    }
                } else {
                    deleAll();
                }
            }
        }
    }

    private static void saveGroupMsg(MsgDeleBean.DataBean dataBeans) {
        if (dataBeans != null) {
            if (dataBeans.getDataList() != null) {//根据群的不同要删除的Msg
                if (dataBeans.getDataList().size() > 0) {
                    Dao<MsgDeleCacheInfo, Integer> mMsgDeleCacheInfo = SqliteHelper.getInstance().getmMsgDeleCacheInfo();
                    for (MsgDeleBean.DataListBean dataBean : dataBeans.getDataList()) {//要删除的Msg列表
                        // Each message has its own try, so one failure does not stop the rest of
                        // the list.
                        try {
                            // Locks on the list item itself, which only serializes work on that
                            // same object.
                            synchronized (dataBean) {
                                // Removal comes first. Because deleMsg catches its own errors, the
                                // record is still written when the recall fails.
                                deleMsg(dataBean.getMessage_id());//删除Msg
                                // Reusing an existing record for the message id makes
                                // createOrUpdate update it instead of adding a duplicate.
                                MsgDeleCacheInfo user = getFromCache(dataBean.getMessage_id());
                                if (user == null) {
                                    user = new MsgDeleCacheInfo();
                                }
                                user.setMsgId(dataBean.getMessage_id());
                                user.setGroupId(dataBean.getGroup_id());
                                // The expiry is ten seconds from now, in milliseconds.
                                user.setExpiredDate(System.currentTimeMillis() + 10 * 1000);
                                mMsgDeleCacheInfo.createOrUpdate(user);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private static void deleMsg(String message_id) {
        try {
            EMMessage emMessage = EMClient.getInstance().chatManager().getMessage(message_id);//根据msgId得到具体要删除的Msg
            // A message that is not present locally is skipped. The id check confirms that the SDK
            // returned the requested message before both the ding record and the message are
            // removed.
            if (emMessage != null) {
                if (message_id.equals(emMessage.getMsgId())) {//删除存储的群Msg
                    EaseDingMessageHelper.get().delete(emMessage);
                    EMClient.getInstance().chatManager().recallMessage(emMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static MsgDeleCacheInfo getFromCache(String msgid) {
        MsgDeleCacheInfo imgChatBgCacheInfo = null;
        try {
            Dao<MsgDeleCacheInfo, Integer> mImgChatBgCacheInfo = SqliteHelper.getInstance().getmMsgDeleCacheInfo();
            // Returns the first record for the message id, or null when none exists or the query
            // fails.
            imgChatBgCacheInfo = mImgChatBgCacheInfo.queryBuilder().where().eq("msgId", msgid).queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
            imgChatBgCacheInfo = null;
        }
        return imgChatBgCacheInfo;
    }

    public static List<MsgDeleCacheInfo> getFromListCache(String groupid) {
        List<MsgDeleCacheInfo> imgChatBgCacheInfo = null;
        try {
            Dao<MsgDeleCacheInfo, Integer> mMsgDeleCacheInfo = SqliteHelper.getInstance().getmMsgDeleCacheInfo();
            // Returns all records of one group, or null rather than an empty list when the query
            // fails.
            imgChatBgCacheInfo = mMsgDeleCacheInfo.queryBuilder().where().eq("groupId", groupid).query();
        } catch (Exception e) {
            e.printStackTrace();
            imgChatBgCacheInfo = null;
        }
        return imgChatBgCacheInfo;
    }

    public static void deleGroupAll(String groupId) {
        try {
            Dao<MsgDeleCacheInfo, Integer> mMsgDeleCacheInfo = SqliteHelper.getInstance().getmMsgDeleCacheInfo();
            try {
                // Deletes the group's records as one collection; a failed lookup yields null, and
                // any resulting error is printed.
                List<MsgDeleCacheInfo> list = getFromListCache(groupId);
                mMsgDeleCacheInfo.delete(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleAll() {
        try {
            Dao<MsgDeleCacheInfo, Integer> mMsgDeleCacheInfo = SqliteHelper.getInstance().getmMsgDeleCacheInfo();
            try {
                // Loads every record and deletes them together.
                List<MsgDeleCacheInfo> list = mMsgDeleCacheInfo.queryForAll();
                mMsgDeleCacheInfo.delete(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
