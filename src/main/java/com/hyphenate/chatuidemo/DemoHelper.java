package com.hyphenate.chatuidemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMError;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chatuidemo.cache.ChatListManager;
import com.hyphenate.chatuidemo.cache.FriendsCacheInfo;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.cache.GroupListManager;
import com.hyphenate.chatuidemo.cache.SysMsgCacheManager;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.chatuidemo.cache.UserWebBean;
import com.hyphenate.chatuidemo.cache.UserWebManager;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.chatuidemo.db.InviteMessgeDao;
import com.hyphenate.chatuidemo.db.UserDao;
import com.hyphenate.chatuidemo.domain.InviteMessage;
import com.hyphenate.chatuidemo.domain.RobotUser;
import com.talnoria.jpzkxlim.MainXActivity;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.EasyUtils;
import com.talnoria.jpzkxlim.MyApplication;
import com.talnoria.jpzkxlim.Notif.JpzNotifier;
import com.talnoria.jpzkxlim.cache.NoDisturbChatManager;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's link to the chat service and EaseUI: sets both up (init, from MyApplication.onCreate),
 * keeps the signed-in user's name, nickname and avatar, builds EaseUser profiles from the caches,
 * and turns chat-service events into the app's local state and broadcasts:
 * <ul>
 * <li>friend requests and group invitations / join requests are stored in InviteMessgeDao and
 * counted in SysMsgCacheManager (the contacts-tab badge);</li>
 * <li>local broadcasts for MainXActivity: {@link #ACTION_CONTACT_CHANGED} (friends changed:
 * both lists and both badges refresh), {@link #ACTION_GROUP_CHANGED} (group notices or
 * membership changed: badges and the open tab refresh), {@link #ACTION_ADD_CHANGED} (a friend was
 * added: the open tab refreshes), plus the app broadcast {@link #ACTION_ADD_NEW_FRIEND} with
 * extra "friendid" on which MainXActivity caches the new friend's profile;</li>
 * <li>a lost session (removed account, login elsewhere, banned, password changed, kicked by another
 * device) starts MainXActivity with the matching boolean extra, which logs out and shows why.</li>
 * </ul>
 */
public class DemoHelper {

    private static final String TAG = "DemoHelper";

    public static final String ACTION_CONTACT_CHANGED = "action_contact_changed";
    public static final String ACTION_GROUP_CHANGED = "action_group_newchanged";
    public static final String ACTION_ADD_CHANGED = "action_ADD_changed";
    public static final String ACTION_ADD_NEW_FRIEND = "action_ADD_new_Friend";

    /** Chat-service codes for a session ended by a password change / by another device. */
    static final int USER_KICKED_BY_CHANGE_PASSWORD = 216;
    static final int USER_KICKED_BY_OTHER_DEVICE = 217;

    /** MainXActivity, named so that this helper does not pull the screens into its build. */

    private static final String PREFS = "demo_current_user";
    private static final String KEY_NAME = "current_username";
    private static final String KEY_NICK = "current_nick";
    private static final String KEY_AVATAR = "current_avatar";

    private static DemoHelper instance;

    private Context appContext;
    private DemoModel model;
    private EaseNotifier notifier;
    private final UserProfileManager userProfileManager = new UserProfileManager();
    private final Map<String, RobotUser> robotList = new HashMap<>();

    private DemoHelper() {
    }

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /**
     * Sets up the chat service and EaseUI (profile provider, notifier) and registers the
     * connection, contact, group and message listeners. Call once from Application.onCreate.
     */
    public synchronized void init(Context context) {
        if (appContext == context.getApplicationContext()) {
            return;
        }
        appContext = context.getApplicationContext();
        EMOptions options = new EMOptions();
        options.setAcceptInvitationAlways(false);
        options.setAutoLogin(true);
        EMClient.getInstance().init(appContext, options);

        EaseUI easeUI = EaseUI.getInstance();
        easeUI.init(appContext);
        easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                return getUserInfo(username);
            }
        });
        notifier = new JpzNotifier(appContext);
        easeUI.setNotifier(notifier);
        model = new DemoModel(appContext);
        String nick = prefs().getString(KEY_NICK, "");
        if (!TextUtils.isEmpty(nick)) {
            MyApplication.currentUserNick = nick;
        }
        registerListeners();
    }

    private Context context() {
        return appContext != null ? appContext : MyApplication.getContext();
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ------------------------------------------------------------------ current user

    /** The signed-in user's id (chat user name); "" when nobody has signed in. */
    public String getCurrentUsernName() {
        if (context() == null) {
            return "";
        }
        String name = prefs().getString(KEY_NAME, "");
        if (TextUtils.isEmpty(name) && appContext != null) {
            String current = EMClient.getInstance().getCurrentUser();
            name = current == null ? "" : current;
        }
        return name;
    }

    public void setCurrentUserName(String username) {
        prefs().edit().putString(KEY_NAME, username).apply();
    }

    /** Also becomes MyApplication.currentUserNick, the nickname pushed to the chat service. */
    public void setCurrentNikeName(String nick) {
        prefs().edit().putString(KEY_NICK, nick).apply();
        MyApplication.currentUserNick = nick == null ? "" : nick;
    }

    public void setCurentUserAvator(String avatar) {
        prefs().edit().putString(KEY_AVATAR, avatar).apply();
    }

    /** The signed-in user as EaseUser, or null while nobody is signed in. */
    public EaseUser getCurrentUserInfo() {
        String username = getCurrentUsernName();
        if (TextUtils.isEmpty(username)) {
            return null;
        }
        EaseUser user = new EaseUser(username);
        user.setNickname(prefs().getString(KEY_NICK, ""));
        user.setAvatar(prefs().getString(KEY_AVATAR, ""));
        return user;
    }

    /**
     * The profile of any user, never null: the signed-in user's own, else the chat display cache,
     * else the friends cache, else a bare EaseUser whose nickname is the id.
     */
    public EaseUser getUserInfo(String username) {
        if (username == null) {
            username = "";
        }
        if (!username.isEmpty() && username.equals(getCurrentUsernName())) {
            return getCurrentUserInfo();
        }
        EaseUser user = UserCacheManager.getEaseUser(username);
        if (user != null) {
            return user;
        }
        user = new EaseUser(username);
        FriendsCacheInfo friend = FriendsCacheManager.getFromCache(username);
        if (friend != null) {
            user.setNickname(friend.getTarget_user_nickname());
            user.setAvatar(friend.getPortrait());
        }
        return user;
    }

    public boolean isLoggedIn() {
        return appContext != null && EMClient.getInstance().isLoggedInBefore();
    }

    /**
     * Signs out of the chat service. On success the chat-side database is closed and the
     * callback (may be null) gets onSuccess; on failure it gets onError and nothing is reset.
     */
    public void logout(boolean unbindToken, final EMCallBack callback) {
        EMLog.d(TAG, "logout: " + unbindToken);
        EMClient.getInstance().logout(unbindToken, new EMCallBack() {
            @Override
            public void onSuccess() {
                DemoDBManager.getInstance().closeDB();
                prefs().edit().remove(KEY_NAME).remove(KEY_NICK).remove(KEY_AVATAR).apply();
                MyApplication.currentUserNick = "";
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String error) {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }
        });
    }

    // ------------------------------------------------------------------ contacts, robots, model

    /**
     * The signed-in user's friends, by id: the friends cache plus the contacts the chat service
     * reported. A fresh map on each call (empty when nobody is signed in).
     */
    public Map<String, EaseUser> getContactList() {
        Map<String, EaseUser> contacts = new HashMap<>();
        if (!isLoggedIn()) {
            return contacts;
        }
        contacts.putAll(new UserDao(appContext).getContactList());
        for (FriendsCacheInfo friend : FriendsCacheManager.getAll()) {
            EaseUser user = new EaseUser(friend.getUserId());
            user.setNickname(friend.getTarget_user_nickname());
            user.setAvatar(friend.getPortrait());
            contacts.put(friend.getUserId(), user);
        }
        return contacts;
    }

    /** Chat robots; the app configures none, so the map is empty. */
    public Map<String, RobotUser> getRobotList() {
        return robotList;
    }

    public synchronized DemoModel getModel() {
        if (model == null) {
            model = new DemoModel(context());
        }
        return model;
    }

    public EaseNotifier getNotifier() {
        return notifier != null ? notifier : EaseUI.getInstance().getNotifier();
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    /** A screen came to the front (its new-message alerts replace notifications). */
    public void pushActivity(Activity activity) {
        EaseUI.getInstance().pushActivity(activity);
    }

    public void popActivity(Activity activity) {
        EaseUI.getInstance().popActivity(activity);
    }

    /**
     * The signed-in user's own profile.
     */
    public class UserProfileManager {

        /**
         * Fetches the signed-in user from the server and stores their nickname and avatar; also
         * records the server clock offset (SharedPreferencesUtils.TIME_LAG).
         */
        public void asyncGetCurrentUserInfo() {
            syncServerTime();
            final String username = getCurrentUsernName();
            if (TextUtils.isEmpty(username)) {
                return;
            }
            UserCacheManager.upUseridData(username, new UserWebManager.UserCallback() {
                @Override
                public void onCompleted(UserWebBean.DataBean dataBean) {
                    if (username.equals(getCurrentUsernName())) {
                        setCurrentNikeName(dataBean.getUser_name());
                        setCurentUserAvator(dataBean.getPortrait());
                    }
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    /** Stores server time minus local time (api/common/time) as SharedPreferencesUtils.TIME_LAG. */
    private void syncServerTime() {
        final long sent = System.currentTimeMillis();
        RequestService.getInstance(context()).requestData(RequestBuilderUtil.requestServiceTime(),
                new Callback.CacheCallback<String>() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            JSONObject reply = new JSONObject(json);
                            long server = reply.optLong("data");
                            if ("200".equals(reply.optString("code")) && server > 0) {
                                long local = (sent + System.currentTimeMillis()) / 2;
                                SharedPreferencesUtils.getInstance().putLong(SharedPreferencesUtils.TIME_LAG, server - local);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        EMLog.d(TAG, "server time: " + ex);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public boolean onCache(String result) {
                        return false;
                    }
                });
    }

    // ------------------------------------------------------------------ events

    private void broadcast(String action) {
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(action));
    }

    /** Stores an invitation and counts it as an unread system notice. */
    private void saveInvitation(String from, String groupId, String groupName, String inviter, String reason,
                                InviteMessage.InviteMessageStatus status) {
        InviteMessage msg = new InviteMessage();
        msg.setFrom(from);
        msg.setGroupId(groupId);
        msg.setGroupName(groupName);
        msg.setGroupInviter(inviter);
        msg.setReason(reason);
        msg.setTime(System.currentTimeMillis());
        msg.setStatus(status);
        InviteMessgeDao dao = new InviteMessgeDao(appContext);
        dao.saveMessage(msg);
        dao.saveUnreadMessageCount(dao.getUnreadMessagesCount() + 1);
        if (groupId == null) {
            SysMsgCacheManager.saveNewFriendMsg(from);
        } else {
            SysMsgCacheManager.saveGroupMsg(groupId, from);
        }
        getNotifier().vibrateAndPlayTone(null);
    }

    /** Opens MainXActivity with the extra that names why the session ended. */
    private void onSessionLost(String extra) {
        Intent intent = new Intent(appContext, MainXActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(extra, true);
        appContext.startActivity(intent);
    }

    /**
     * Adds the listeners below to the chat service; adding the same instance again does nothing, so
     * a later init (a new Application in tests) only re-adds what a service reset dropped.
     */
    private void registerListeners() {
        EMClient.getInstance().addConnectionListener(connectionListener);
        EMClient.getInstance().contactManager().setContactListener(contactListener);
        EMClient.getInstance().groupManager().addGroupChangeListener(groupListener);
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    private final EMConnectionListener connectionListener = new EMConnectionListener() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(int error) {
            EMLog.d(TAG, "disconnected: " + error);
            if (error == EMError.USER_REMOVED) {
                onSessionLost(Constant.ACCOUNT_REMOVED);
            } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                onSessionLost(Constant.ACCOUNT_CONFLICT);
            } else if (error == EMError.SERVER_SERVICE_RESTRICTED) {
                onSessionLost(Constant.ACCOUNT_FORBIDDEN);
            } else if (error == USER_KICKED_BY_CHANGE_PASSWORD) {
                onSessionLost(Constant.ACCOUNT_KICKED_BY_CHANGE_PASSWORD);
            } else if (error == USER_KICKED_BY_OTHER_DEVICE) {
                onSessionLost(Constant.ACCOUNT_KICKED_BY_OTHER_DEVICE);
            }
        }
    };

    private final EMContactListener contactListener = new EMContactListener() {
        @Override
        public void onContactAdded(String username) {
            EaseUser user = getUserInfo(username);
            new UserDao(appContext).saveContact(user);
            Intent intent = new Intent(ACTION_ADD_NEW_FRIEND).setPackage(appContext.getPackageName());
            intent.putExtra("friendid", username);
            appContext.sendBroadcast(intent);
            broadcast(ACTION_ADD_CHANGED);
        }

        @Override
        public void onContactDeleted(String username) {
            new UserDao(appContext).deleteContact(username);
            FriendsCacheManager.deleFriend(username);
            ChatListManager.deleOnLine(username);
            ChatListManager.deleRoof(username);
            broadcast(ACTION_CONTACT_CHANGED);
        }

        @Override
        public void onContactInvited(String username, String reason) {
            saveInvitation(username, null, null, null, reason, InviteMessage.InviteMessageStatus.BEINVITEED);
            broadcast(ACTION_CONTACT_CHANGED);
        }

        @Override
        public void onFriendRequestAccepted(String username) {
            broadcast(ACTION_CONTACT_CHANGED);
        }

        @Override
        public void onFriendRequestDeclined(String username) {
            broadcast(ACTION_CONTACT_CHANGED);
        }
    };

    private final EMGroupChangeListener groupListener = new EMGroupChangeListener() {
        @Override
        public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
            saveInvitation(inviter, groupId, groupName, inviter, reason,
                    InviteMessage.InviteMessageStatus.GROUPINVITATION);
            broadcast(ACTION_GROUP_CHANGED);
        }

        @Override
        public void onRequestToJoinReceived(String groupId, String groupName, String applicant, String reason) {
            saveInvitation(applicant, groupId, groupName, null, reason,
                    InviteMessage.InviteMessageStatus.BEAPPLYED);
            broadcast(ACTION_GROUP_CHANGED);
        }

        @Override
        public void onRequestToJoinAccepted(String groupId, String groupName, String accepter) {
            broadcast(ACTION_GROUP_CHANGED);
        }

        @Override
        public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {
            broadcast(ACTION_GROUP_CHANGED);
        }

        @Override
        public void onUserRemoved(String groupId, String groupName) {
            forgetGroup(groupId);
        }

        @Override
        public void onGroupDestroyed(String groupId, String groupName) {
            forgetGroup(groupId);
        }
    };

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            notifyInBackground(messages);
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    /** I left or lost a group: its cached rows go, and the lists refresh. */
    private void forgetGroup(String groupId) {
        UserCacheManager.getDeleGroup(groupId);
        GroupListManager.deleGroup(groupId);
        broadcast(ACTION_GROUP_CHANGED);
    }

    /**
     * While the app is in the background, a received message (from a chat that is not muted) posts
     * a notification, if the user has notifications on. In the foreground MainXActivity alerts.
     */
    private void notifyInBackground(List<EMMessage> messages) {
        if (!getModel().getSettingMsgNotification() || EasyUtils.isAppRunningForeground(appContext)) {
            return;
        }
        for (EMMessage message : messages) {
            boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
            String chatId = group ? message.getTo() : message.getFrom();
            if (!NoDisturbChatManager.getIsNoDisturb(chatId, group ? 2 : 1)) {
                notifier.onNewMsg(message);
            }
        }
    }
}
