/*
 * Keeps a per-conversation "no disturb" flag in NoDisturbSharedPrefUtils. Each flag is keyed by
 * the text "id", the conversation id, "chatType" and the type number, with 1 used for users and 2
 * for groups. Bulk saves from group lists and contact lists go through the same key format, so
 * getIsNoDisturb finds the flags they write. Every method is static synchronized, so the methods
 * lock on the class object and one call runs at a time.
 */
package com.talnoria.jpzkxlim.cache;

import com.talnoria.jpzkxlim.bean.ContXBean;
import com.talnoria.jpzkxlim.bean.GroupListBean;

import java.util.List;

public class NoDisturbChatManager {

    /**
     * The default false is returned when no flag is stored for the key or when reading it throws.
     * For example, id "42" with chatType 2 reads the key "id42chatType2".
     */
    public static synchronized boolean getIsNoDisturb(String id, int chatType) {
        boolean isNodist = false;
        try {
            isNodist = NoDisturbSharedPrefUtils.getInstance().getBoolean("id" + id + "chatType" + chatType, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNodist;
    }

    /**
     * 保存群聊
     */
    public static synchronized void saveGroup(List<GroupListBean.DataBean> dataBeans) {
        if (dataBeans != null && dataBeans.size() > 0) {
            try {
                for (GroupListBean.DataBean dataBean : dataBeans) {
                    // Only is_pingbi equal to 1 stores true, and any other value stores false. An
                    // exception on one entry ends the loop, so the later entries are not saved.
                    save(dataBean.getGroup_id(), 2, dataBean.getIs_pingbi() == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 保存个人
     *
     * @param dataBeans
     */
    public static synchronized void saveUser(List<ContXBean.DataBean> dataBeans) {
        if (dataBeans != null && dataBeans.size() > 0) {
            try {
                for (ContXBean.DataBean dataBean : dataBeans) {
                    save(dataBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static synchronized void save(ContXBean.DataBean dataBean) {
        // Contacts use chatType 1 and their is_shield field, so a group and a user with the same
        // id get different keys.
        save(dataBean.getUser_id(), 1, dataBean.getIs_shield() == 1);
    }

    public static synchronized void deleAll() {
        try {
            NoDisturbSharedPrefUtils.getInstance().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void save(String id, int chatType, boolean isDisturb) {
        NoDisturbSharedPrefUtils.getInstance().putBoolean("id" + id + "chatType" + chatType, isDisturb);
    }

    public static synchronized void editDist(String id, int chatType, boolean isDisturb) {
        NoDisturbSharedPrefUtils.getInstance().putBoolean("id" + id + "chatType" + chatType, isDisturb);
    }

    public static synchronized void dele(String id, int chatType) {
    }

    public static synchronized void deleUser() {
    }

    public static synchronized void deleGroup() {
    }
}
