/*
 * Holds string keys shared across the app and stamps sender and receiver profile attributes plus a
 * send time onto outgoing EMMessage objects. Every sendMessageToIos overload resolves a receiver
 * and funnels into the three-argument version taking a GroupCacheInfo. The receiver comes from
 * DemoHelper by id, from UserCacheManager as a group, or from a ready EaseUser. Sender fields come
 * from the shared static currentUserInfo, which is reloaded from DemoHelper only when it is null.
 */
package com.hyphenate.chatuidemo;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.cache.GroupCacheInfo;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.domain.EaseUser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Constant extends EaseConstant {
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String CHAT_ROBOT = "item_robots";

    public static final String ACTION_ADD_NEWFRIEND = "action_ADD_new_Friend";
    public static final String ACTION_ADD_CHANAGED = "action_ADD_changed";
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
    public static final String ACTION_GROUP_NEWCHANAGED = "action_group_newchanged";
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";

    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String ACCOUNT_CONFLICT = "conflict";
    public static final String ACCOUNT_FORBIDDEN = "user_forbidden";
    public static final String ACCOUNT_KICKED_BY_CHANGE_PASSWORD = "kicked_by_change_password";
    public static final String ACCOUNT_KICKED_BY_OTHER_DEVICE = "kicked_by_another_device";
    public static final String ACCOUNT_DOU = "EMSHAKEASHAKE";
    public static final String ACCOUNT_REMOVE = "EMREMOBVEPSO";
    public static final String ACCOUNT_TXT_TYPE = "type";
    public static final String ACCOUNT_TXT_NOTICE = "nottice_wen";
    public static final String ACCOUNT_TXT_QUNSHIELD = "EMisStopTalk";
    public static final String ACCOUNT_TXT_QUNAUTO = "qun_auth";
    public static final String ACCOUNT_RECALL_MESSAGE = "isbackCall";
    /**
     * The keys from here to EMTime are message attribute names; sendMessageToIos writes only the
     * EMUser*, EMReceive* and EMTime ones.
     */
    public static final String EMUserNikeName = "EMUserNikeName";
    public static final String EMUserPortrait = "EMUserPortrait";
    public static final String EMUserNikeNum = "EMUserNikeNum";
    public static final String EMUserID = "EMUserID";
    public static final String EMReceiveNikeName = "EMReceiveNikeName";
    public static final String EMReceivePortrait = "EMReceivePortrait";
    public static final String EMReceiveID = "EMReceiveID";
    public static final String EMRectiveCardID = "EMRectiveCardID";
    public static final String EMIsFrom = "EMIsFrom";
    public static final String EMTime = "time";
    /**
     * Read from DemoHelper once, when the class is initialised, so DemoHelper must already be able
     * to supply it then. It is reassigned later only if it is null, so a non-null value stays as
     * first read.
     */
    public static EaseUser currentUserInfo = DemoHelper.getInstance().getCurrentUserInfo();

    /**
     * conference location param
     */
    public static final String EXTRA_CONFERENCE_ID = "confId";
    /**
     * Shares the key string "password" with MSG_ATTR_CONF_PASS, so the two are interchangeable
     * wherever either key is looked up.
     */
    public static final String EXTRA_CONFERENCE_PASS = "password";
    public static final String EXTRA_CONFERENCE_IS_CREATOR = "is_creator";
    public static final String EXTRA_CONFERENCE_INVITER = "inviter";
    public static final String EXTRA_CONFERENCE_GROUP_ID = "group_id";

    /**
     * message attribute key for conference
     */
    public static final String MSG_ATTR_CONF_ID = "conferenceId";
    public static final String MSG_ATTR_CONF_PASS = "password";
    public static final String MSG_ATTR_EXTENSION = "msg_extension";

    public static final String EM_MEMBER_NAME = "em_member_name";
    public static final String EM_CONFERENCE_TYPE = "em_conference_type";
    public static final String EM_CONFERENCE_OP = "em_conference_op";
    public static final String EM_CONFERENCE_ID = "em_conference_id";
    public static final String EM_CONFERENCE_PASSWORD = "em_conference_password";

    /**
     * conference opration
     */
    public static final String OP_INVITE = "invite";
    public static final String OP_REQUEST_TOBE_SPEAKER = "request_tobe_speaker";
    public static final String OP_REQUEST_TOBE_AUDIENCE = "request_tobe_audience";

    /**
     * attr for chatbot
     */
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";


    /**
     * Looks up the receiver's EaseUser by id and stamps one-to-one attributes with no group.
     */
    public static void sendMessageToIos(String receivedId, EMMessage msg) {
        EaseUser easeUser = DemoHelper.getInstance().getUserInfo(receivedId);
        sendMessageToIos(msg, easeUser, null);
    }

    public static void sendMessageToIos(EaseUser receivedInfo, EMMessage msg) {
        sendMessageToIos(msg, receivedInfo, null);
    }

    public static void sendMessageToIos(EMMessage msg, String receivedInfo, GroupCacheInfo groupCacheInfo) {
        EaseUser easeUser = DemoHelper.getInstance().getUserInfo(receivedInfo);
        sendMessageToIos(msg, easeUser, groupCacheInfo);
    }

    /**
     * With isFrom true, receivedInfo is used as a group id and an empty-named EaseUser is passed
     * along. If UserCacheManager.getGroup returns null, the one-to-one branch runs with that
     * placeholder as receiver.
     */
    public static void sendMessageToIos(EMMessage msg, String receivedInfo, boolean isFrom) {
        if (isFrom) {
            EaseUser easeUser = new EaseUser("");
            sendMessageToIos(msg, easeUser, UserCacheManager.getGroup(receivedInfo));
        } else {
            EaseUser easeUser = DemoHelper.getInstance().getUserInfo(receivedInfo);
            sendMessageToIos(msg, easeUser, null);
        }
    }

    /**
     * A null groupCacheInfo selects the one-to-one branch; only that branch dereferences
     * receiverInfo. Both branches write the same three sender attributes and the same three
     * receiver keys, so readers can parse either case alike.
     */
    public static void sendMessageToIos(EMMessage msg, EaseUser receiverInfo, GroupCacheInfo groupCacheInfo) {
        if (groupCacheInfo == null) {
            // The lazy reload runs on both branches.
            if (currentUserInfo == null){
                currentUserInfo = DemoHelper.getInstance().getCurrentUserInfo();
            }
            msg.setAttribute(EMUserPortrait, currentUserInfo.getAvatar());
            msg.setAttribute(EMUserNikeName, currentUserInfo.getNickname());
            msg.setAttribute(EMUserID, currentUserInfo.getUsername());
            msg.setAttribute(EMReceivePortrait, receiverInfo.getAvatar());
            msg.setAttribute(EMReceiveNikeName, receiverInfo.getNickname());
            msg.setAttribute(EMReceiveID, receiverInfo.getUsername());
        } else if (groupCacheInfo != null) {
            if (currentUserInfo == null){
                currentUserInfo = DemoHelper.getInstance().getCurrentUserInfo();
            }
            msg.setAttribute(EMUserPortrait, currentUserInfo.getAvatar());
            msg.setAttribute(EMUserNikeName, currentUserInfo.getNickname());
            msg.setAttribute(EMUserID, currentUserInfo.getUsername());

            // In group messages the receiver attributes carry the group's nickname, id and avatar
            // URL, not a member's.
            msg.setAttribute(EMReceiveNikeName, groupCacheInfo.getNickName());
            msg.setAttribute(EMReceiveID, groupCacheInfo.getUserId());
            msg.setAttribute(EMReceivePortrait, groupCacheInfo.getAvatarUrl());
        }
        // Set after either branch, so every stamped message carries a "time" attribute.
        msg.setAttribute(EMTime, dateFormat());
    }

    /**
     * Returns an empty string if formatting throws, so the time attribute is then empty rather
     * than missing.
     */
    private static String dateFormat() {
        String currentTime = "";
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. "hh"
        // is a 12-hour field with no AM/PM marker, so 14:05:09 and 02:05:09 both format as
        // "02:05:09" after the dash.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd-hh:mm:ss");
        try {
            currentTime = sdf.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentTime;
    }
}
