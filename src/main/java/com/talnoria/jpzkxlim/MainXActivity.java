package com.talnoria.jpzkxlim;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMClientListener;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMMultiDeviceListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.DemoModel;
import com.hyphenate.chatuidemo.HMSPushHelper;
import com.hyphenate.chatuidemo.cache.ChatListManager;
import com.hyphenate.chatuidemo.cache.ExprCacheManager;
import com.hyphenate.chatuidemo.cache.FriendsCacheInfo;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.cache.GroupListManager;
import com.hyphenate.chatuidemo.cache.GusNCacheManager;
import com.hyphenate.chatuidemo.cache.SysMsgCacheManager;
import com.hyphenate.chatuidemo.cache.UserCacheInfo;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.chatuidemo.cache.UserWebBean;
import com.hyphenate.chatuidemo.cache.UserWebManager;
import com.hyphenate.chatuidemo.db.InviteMessgeDao;
import com.hyphenate.chatuidemo.runtimepermissions.PermissionsManager;
import com.hyphenate.chatuidemo.runtimepermissions.PermissionsResultAction;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.model.EaseDingMessageHelper;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EasePhoneInfo;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.EasyUtils;
import com.talnoria.jpzkxlim.activity.AddContXActivity;
import com.talnoria.jpzkxlim.activity.DouActivity;
import com.talnoria.jpzkxlim.activity.DouFriendActivity;
import com.talnoria.jpzkxlim.activity.UserDetaXActivity;
import com.talnoria.jpzkxlim.activity.WeLoginActivity;
import com.talnoria.jpzkxlim.bean.ExprBean;
import com.talnoria.jpzkxlim.bean.GroupListBean;
import com.talnoria.jpzkxlim.bean.GroupUserBean;
import com.talnoria.jpzkxlim.bean.GroupXListBean;
import com.talnoria.jpzkxlim.bean.QrCodeBean;
import com.talnoria.jpzkxlim.cache.GroupCacheUtil;
import com.talnoria.jpzkxlim.cache.NoDisturbChatManager;
import com.talnoria.jpzkxlim.cache.OnLineTimeManager;
import com.talnoria.jpzkxlim.fragment.ChatListFragment;
import com.talnoria.jpzkxlim.fragment.ContkxlListFragment;
import com.talnoria.jpzkxlim.fragment.SettingskxlFragment;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.AppManager;
import com.talnoria.jpzkxlim.utils.CountDownTimerUtils;
import com.talnoria.jpzkxlim.utils.EventBusMessage;
import com.talnoria.jpzkxlim.utils.ImPhoneNum;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.MsgDeleNetUtil;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ThreadTool;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.vondear.rxtools.RxAppTool;
import com.vondear.rxtools.RxKeyboardTool;
import com.vondear.rxtools.model.Banbeiinfo;
import com.xheng.view.bottombar.BottomBarItem;
import com.xheng.view.bottombar.BottomBarLayout;
import com.xheng.xoss.UpdateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 登录后主页
 *
 */
public class MainXActivity extends BaseActivity {

    protected static final String TAG = "MainXActivity";
    public static final String exitTokenLogon = "MainHXActivity.ExitTokenLogon";
    public static final String exitlogon = "MainHXActivity.Exitlogon";
    public static final String uponlinelist = "MainXActivity.UpOnLineList";
    private InviteMessgeDao inviteMessgeDao;
    private ChatListFragment chatListFragment;
    private ContkxlListFragment contkxlListFragment;
    private SettingskxlFragment settingclFragment;
    private Fragment[] fragments;
    private int index;
    private int currentTabIndex;
    // user logged into another device
    public boolean isConflict = false;
    // user account was removed
    private boolean isCurrentAccountRemoved = false;

    /**
     * check if current account was remove
     */
    public boolean getCurrentAccountRemoved() {
        return isCurrentAccountRemoved;
    }

    private BottomBarLayout mBottomBarLayout;
    private DemoModel settingsModel;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewHuanxin();
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_xmain, null, false));

        initBundleHuanxin(savedInstanceState);
        GroupCacheUtil.I().getGroupsName();
        settingsModel = DemoHelper.getInstance().getModel();
        settingsModel.setMsgRoaming(true);
        settingsModel.showMsgTyping(true);
        OnLineTimeManager.I().startTimer(); // 启动定时器

        upChatList();
    }

    @Override
    protected boolean isRegisteredEventBus() {
        return true;
    }


    private void initViewHuanxin() {
        if (Build.VERSION.SDK_INT >= 23) {
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
        if (getIntent() != null && (getIntent().getBooleanExtra("account_removed", false)
                || getIntent().getBooleanExtra("kicked_by_change_password", false)
                || getIntent().getBooleanExtra("kicked_by_another_device", false))) {
            DemoHelper.getInstance().logout(false, null);
            finish();
            startActivity(new Intent(this, WeLoginActivity.class));
        } else if (getIntent() != null && getIntent().getBooleanExtra("isConflict", false)) {
            finish();
            startActivity(new Intent(this, WeLoginActivity.class));
        }
    }

    private void initBundleHuanxin(Bundle savedInstanceState) {
        requestPermissions();
        // show login conflict dialog if needed
        showExceptionDialogFromIntent(getIntent());
        inviteMessgeDao = new InviteMessgeDao(this);

        if (savedInstanceState != null) {
            EMLog.d(TAG, "get fragments from saveInstanceState");
            chatListFragment = (ChatListFragment) getSupportFragmentManager().getFragment(savedInstanceState, ChatListFragment.class.getSimpleName());
            contkxlListFragment = (ContkxlListFragment) getSupportFragmentManager().getFragment(savedInstanceState, ContkxlListFragment.class.getSimpleName());
            settingclFragment = (SettingskxlFragment) getSupportFragmentManager().getFragment(savedInstanceState, SettingskxlFragment.class.getSimpleName());
            fragments = new Fragment[]{chatListFragment, contkxlListFragment, settingclFragment};
            getSupportFragmentManager().beginTransaction().show(chatListFragment).hide(contkxlListFragment).hide(settingclFragment).commit();
        } else {
            chatListFragment = new ChatListFragment();
            contkxlListFragment = new ContkxlListFragment();
            settingclFragment = new SettingskxlFragment();
            fragments = new Fragment[]{chatListFragment, contkxlListFragment, settingclFragment};
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, chatListFragment)
                    .add(R.id.fragment_container, contkxlListFragment).hide(contkxlListFragment)
                    .add(R.id.fragment_container, settingclFragment).hide(settingclFragment).show(chatListFragment)
                    .commit();


        }

        // register broadcast receiver to receive the change of group from DemoHelper
        registerBroadcastReceiver();

        EMClient.getInstance().contactManager().setContactListener(new MyContactListener());
        EMClient.getInstance().addClientListener(clientListener);
        EMClient.getInstance().addMultiDeviceListener(new MyMultiDeviceListener());
        //debug purpose only
        registerInternalDebugReceiver();
        //get push HMS token
        HMSPushHelper.getInstance().getHMSToken(this);
        registerMessageReceiver();
        initView();
        meuser = DemoHelper.getInstance().getCurrentUsernName();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkBanBei(false);// 检测更新
            }
        }, 500);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updataGroups();// 群组所有更新
                upDataBigImage();// 自定义表情

            }
        }, 1000);

    }

    @TargetApi(23)
    private void requestPermissions() {
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(String permission) {
            }
        });
    }

    public void setQun(Context context, String groupid, String authtype, String managementid, int auth) {
        try {
            Intent intent = new Intent("GroupDetails.Exit");
            intent.putExtra("groupid", groupid);
            if (!TextUtils.isEmpty(authtype)) {
                intent.putExtra("qun_auth", authtype);
                intent.putExtra("managementid", managementid);
                intent.putExtra("auth", auth);
            }

            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String meuser = "";


    private void chehui(final String groupid, final String msgid) {
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                EMMessage message = EMClient.getInstance().chatManager().getMessage(msgid);
                if (message != null && msgid.equals(message.getMsgId())) {
                    if (message.getFrom().equals(meuser)) {  // 如果是自己 撤回
                        try {
                            EMClient.getInstance().chatManager().recallMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // 如果移除的是钉消息，钉消息DB数据也要删除
                    EaseDingMessageHelper.get().delete(message);
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(groupid, EMConversation.EMConversationType.Chat, true);
                    if (conversation != null) {
                        conversation.removeMessage(msgid);
                    }
                    setUpGroupChat(groupid, msgid, false);
                }
            }
        });
    }

    private void chehuiMe(final String userid, final String msgid) {
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                EMMessage message = EMClient.getInstance().chatManager().getMessage(msgid);
                if (message != null && msgid.equals(message.getMsgId())) {
                    try {
                        EMClient.getInstance().chatManager().recallMessage(message);
                    } catch (Exception e) {
                        LogUtils.e("MainXActivity", "e:" + e.toString());
                        e.printStackTrace();
                    }
                    // 如果移除的是钉消息，钉消息DB数据也要删除
                    EaseDingMessageHelper.get().delete(message);
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userid, EMConversation.EMConversationType.Chat, true);
                    if (conversation != null) {
                        conversation.removeMessage(msgid);
                    }
                    setUpMyChat(userid);
                }
            }
        });
    }

    private void chehuiDele(final String groupid, final String msgid) {
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                try {
                    EMMessage message = EMClient.getInstance().chatManager().getMessage(msgid);
                    if (message != null) {
                        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(groupid, EMConversation.EMConversationType.Chat, true);
                        if (conversation != null) {
                            conversation.removeMessage(msgid);
                        }
                        EaseDingMessageHelper.get().delete(message);

                        setUpGroupChat(groupid, msgid, true);

                    }
                } catch (Exception e) {
                    LogUtils.e("MainXActivity", "e:" + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    EMClientListener clientListener = new EMClientListener() {
        @Override
        public void onMigrate2x(boolean success) {
            if (success) {
                refreshUIWithMessage();
            }
        }
    };

    private volatile boolean isrefreshUI = false;

    /**
     * new message listener
     */
    EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            try {
                for (EMMessage message : messages) {
                    boolean isOpen = false;
                    if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                        isOpen = NoDisturbChatManager.getIsNoDisturb(message.getTo(), 2);
                    } else {
                        isOpen = NoDisturbChatManager.getIsNoDisturb(message.getFrom(), 1);
                    }
                    if (!isOpen) {
                        if (EasyUtils.isAppRunningForeground(mActivity)) {
                            isrefreshUI = true;
                            DemoHelper.getInstance().getNotifier().vibrateAndPlayTone(message);
                        }
                    }
                }

                if (isrefreshUI) {
                    refreshUIWithMessage();
                    isrefreshUI = false;
                } else {
                    if (chatListFragment != null)
                        chatListFragment.refreshYing();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            try {
                for (final EMMessage message : messages) {
                    if (messages != null) {
                        if ("isbackCall".equals(message.getStringAttribute("type", ""))) {
                            String msgid = message.getStringAttribute("EMBackMessageID", "");
                            String userid = message.getStringAttribute("userid", "");
                            if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                                String groupid = message.getTo();
                                userid = message.getFrom();
                                if (meuser.equals(userid)) {  // 如果是自己 撤回
                                    chehui(groupid, msgid);
                                } else {
                                    chehuiDele(groupid, msgid);
                                    //不是自己发的 直接删除
                                }

                            } else {
                                if (!TextUtils.isEmpty(userid)) {
                                    chehuiMe(userid, msgid);
                                }
                            }
                        } else if ("qun".equals(message.getStringAttribute("type", ""))) {
                            String groupid = message.getStringAttribute("id", "");
                            String grouptype = message.getStringAttribute("grouptype", "");
                            String authtype = message.getStringAttribute("qun_auth", "");
                            if (!TextUtils.isEmpty(authtype)) {
                                String managementid = message.getStringAttribute("managementid", "");
                                int auth = message.getIntAttribute("auth", 0);
                                setQun(mActivity, groupid, authtype, managementid, auth);
                            } else {
                                if ("2".equals(grouptype)) {
                                    setGroupType(groupid, true);
                                } else if ("1".equals(grouptype)) {
                                    setGroupType(groupid, false);
                                }
                            }
                        } else if ("qunAdmin".equals(message.getStringAttribute("type", ""))) {
                            String groupid = message.getStringAttribute("id", "");
                            String userid = message.getStringAttribute("userid", "");
                            String oldadmin = message.getStringAttribute("oldadmin", "");
                            setGroupAdmin(groupid, userid, oldadmin);
                        } else if ("EMisStopTalk".equals(message.getStringAttribute("type", ""))) {
                            String groupid = message.getStringAttribute("id", "");
                            String userid = message.getStringAttribute("userid", "");
                            String isshield = message.getStringAttribute("EMisStopTalk", "");
                            if (!TextUtils.isEmpty(isshield))
                                setGroupUserShield(groupid, userid, isshield);
                        } else if ("EMSHAKEASHAKE".equals(message.getStringAttribute("type", ""))) {
                            String userid = message.getStringAttribute("EMUserID", "");
                            String name = message.getStringAttribute("EMUserNikeName", "");
                            String groupname = message.getStringAttribute("EMReceiveID", "");
                            String grouphead = message.getStringAttribute("EMReceivePortrait", "");
                            String adminname = message.getStringAttribute("EMReceiveNikeName", "");
                            String isfrom = message.getStringAttribute("EMIsFrom", "");
                            int grade = message.getIntAttribute("grade", 0);
                            if (isfrom.equals("GroupChat")) {
                                if (!AppManager.getAppManager().isActivity(DouActivity.class) && !AppManager.getAppManager().isActivity(DouFriendActivity.class)
                                        && !AppManager.getAppManager().isVideoVice())
                                    DouActivity.lauch(mActivity, groupname, adminname, grouphead, name, grade);
                            } else if (isfrom.equals("Chat")) {
                                if (!TextUtils.isEmpty(message.getTo()) && !meuser.equals(message.getFrom())) {
                                    if (!AppManager.getAppManager().isActivity(DouActivity.class) && !AppManager.getAppManager().isActivity(DouFriendActivity.class)
                                            && !AppManager.getAppManager().isVideoVice())
                                        DouFriendActivity.lauch(mActivity, message.getFrom(), name);
                                }
                            }
                        } else if (message.getBooleanAttribute("AllMsg", false)) {
                            if (mHandler != null) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONArray jsonArray = message.getJSONArrayAttribute("own");
                                            getJsonArray(jsonArray);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 100);
                            }
                        } else {
                            EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) message.getBody();
                            final String action = cmdMsgBody.action();//获取自定义action
                            if (action.equals("EMGroupInfoChange")) {
                                String groupId = message.getTo();
                                chatListFragment.refresh();
                                if (groupId.length() > 0) {
                                    if (ChatActivity.activityInstance != null) {
                                        notifyGroupUpdateName(groupId);
                                    }
                                }
                            } else if ("fire".equals(message.getStringAttribute("type", ""))) {
                                String fire = message.getStringAttribute("cmdFireStatus", "");
                                int fireint = Integer.parseInt(fire);
                                FriendsCacheInfo friend = FriendsCacheManager.getFromCache(message.getFrom());
                                if (friend != null) {
                                    friend.setIs_yhjf(fireint);

                                    FriendsCacheManager.saveSingle(friend);
                                    JSONObject params = new JSONObject();
                                    params.put("fire", fireint);
                                    params.put("userId", message.getFrom());
                                    EventBus.getDefault().post(params);

                                    Intent intent = new Intent("UserChat.UserFire");
                                    intent.putExtra("fire", fireint);
                                    intent.putExtra("userId", message.getFrom());
                                    sendBroadcast(intent);
                                } else {
                                    return;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshUIWithMessage();
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {

        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
            refreshUIWithMessage();
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    private void getJsonArray(final JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            final List<EMConversation> list = loadConversationList();
            ThreadTool.I().executeSafe(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            final String msgid = jsonObject.getString("mesasageId");
                            final String userid = jsonObject.getString("userid");
                            if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(msgid)) {
                                try {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                String chatUserid = "";
                                                if (ChatActivity.activityInstance != null) {
                                                    chatUserid = ChatActivity.activityInstance.getToChatUsername();
                                                }
                                                boolean isdele = true;
                                                try {
                                                    if (list != null && list.size() > 0) {
                                                        for (EMConversation em : list) {
                                                            if (em.conversationId().equals(userid)) {
                                                                isdele = false;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                if (TextUtils.isEmpty(chatUserid) || !chatUserid.equals(userid)) {
                                                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userid, EaseCommonUtils.getConversationType(1), true);
                                                    if (conversation != null) {
                                                        conversation.removeMessage(msgid);
                                                        if (isdele) {
                                                            EMClient.getInstance().chatManager().deleteConversation(userid, false);
                                                        }
                                                    }
                                                    EMMessage message = EMClient.getInstance().chatManager().getMessage(msgid);
                                                    if (message != null)
                                                        // 如果移除的是钉消息，钉消息DB数据也要删除
                                                        EaseDingMessageHelper.get().delete(message);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }


    private void notifyGroupUpdateName(final String groupId) {
        if (groupId.equals(ChatActivity.activityInstance.toChatUsername)) {
            try {
                Intent intent = new Intent("EMGroupInfoChange");
                sendBroadcast(intent); // 执行发送广播
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class MyMultiDeviceListener implements EMMultiDeviceListener {

        @Override
        public void onContactEvent(int event, String target, String ext) {

        }

        @Override
        public void onGroupEvent(int event, String target, final List<String> username) {
            switch (event) {
                case 13:
                    if (ChatActivity.activityInstance != null) {
                        ChatActivity.activityInstance.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void refreshUIWithMessage() {
        runOnUiThread(new Runnable() {
            public void run() {
                // 刷新bottom bar消息未读数
                updateUnreadLabel();
                if (currentTabIndex == 0) {
                    // 当前页面如果为聊天历史页面，刷新此页面
                    if (chatListFragment != null) {
                        chatListFragment.refresh();
                    }
                }
            }
        });
    }

    /**
     * register broadcast receiver to receive the change of group from DemoHelper
     */
    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_ADD_changed");
        intentFilter.addAction("action_group_newchanged");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("action_ADD_changed".equals(intent.getAction())) {
                    if (currentTabIndex == 0) {
                        // 当前页面如果为聊天历史页面，刷新此页面
                        if (chatListFragment != null) {
                            chatListFragment.refresh();
                        }
                    } else if (currentTabIndex == 1) {
                        if (contkxlListFragment != null) {
                            contkxlListFragment.refresh();
                        }
                    }

                } else if ("action_group_newchanged".equals(intent.getAction())) {
                    updateUnreadLabel();
                    // 刷新bottom bar消息未读数
                    updateUnreadAddressLable();
                    if (currentTabIndex == 0) {
                        // 当前页面如果为聊天历史页面，刷新此页面
                        if (chatListFragment != null) {
                            chatListFragment.refresh();
                        }
                    } else if (currentTabIndex == 1) {
                        if (contkxlListFragment != null) {
                            contkxlListFragment.refresh();
                        }
                    }
                } else {
                    updateUnreadLabel();
                    // 刷新bottom bar消息未读数
                    updateUnreadAddressLable();
                    if (chatListFragment != null) {
                        chatListFragment.refresh();
                    }

                    if (contkxlListFragment != null) {
                        contkxlListFragment.refresh();
                    }

                }
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void upUserFriend(final String friendid) {
        UserCacheManager.upUseridData(friendid, new UserWebManager.UserCallback() {
            @Override
            public void onCompleted(UserWebBean.DataBean dataBean) {
                try {
                    if (dataBean != null) {
                        FriendsCacheManager.saveSingle(dataBean.getUser_id(), dataBean.getUser_name(), dataBean.getPortrait());
                    }
                    ChatListManager.saveSingleOnLine(friendid);
                    if (currentTabIndex == 0) {
                        // 当前页面如果为聊天历史页面，刷新此页面
                        if (chatListFragment != null) {
                            chatListFragment.refresh();
                        }
                    } else if (currentTabIndex == 1) {
                        if (contkxlListFragment != null) {
                            contkxlListFragment.refresh();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                UserCacheInfo userCacheInfo = UserCacheManager.getFromCache(friendid);
                if (userCacheInfo != null)
                    FriendsCacheManager.saveSingle(userCacheInfo.getUserId(), userCacheInfo.getNickName(), userCacheInfo.getAvatarUrl());
            }
        });
    }

    /**
     * unregister broadcast receiver
     */
    private void unregisterBroadcastReceiver() {
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        if (exceptionBuilder != null) {
            exceptionBuilder.create().dismiss();
            exceptionBuilder = null;
            isExceptionDialogShow = false;
        }
        unregisterBroadcastReceiver();
        try {
            unregisterReceiver(exitMainlogon);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(internalDebugReceiver);
        } catch (Exception e) {
        }
        OnLineTimeManager.setExit();
        OnLineTimeManager.reseat();
        OnLineTimeManager.releaseHandler();
    }

    /**
     * update unread message count
     */
    public void updateUnreadLabel() {
        int count = getUnreadMsgCountTotal();
        try {
            if (count > 0) {
                mBottomBarLayout.setUnread(0, count);
            } else {
                mBottomBarLayout.setUnread(0, 0);
            }

            if (count >= 99) {
                count = 99;
            }

            if (EasePhoneInfo.isHuaWei()) {
                ImPhoneNum.setHUAWEIIconBadgeNum(getApplicationContext(), count);
            } else if (EasePhoneInfo.isVivo()) {
                ImPhoneNum.vivoShortCut(getApplicationContext(), count);
            } else if (EasePhoneInfo.isOppo()) {
                ImPhoneNum.setoppoNum(getApplicationContext(), count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * update the total unread count
     */
    public void updateUnreadAddressLable() {
        runOnUiThread(new Runnable() {
            public void run() {
                int count = SysMsgCacheManager.getAll();
                try {
                    if (count > 0) {
                        mBottomBarLayout.setUnread(1, count);
                    } else {
                        mBottomBarLayout.setUnread(1, count);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * get unread event notification count, including application, accepted, etc
     *
     * @return
     */
    public int getUnreadAddressCountTotal() {
        int unreadAddressountTotal = 0;
        unreadAddressountTotal = inviteMessgeDao.getUnreadMessagesCount();
        return unreadAddressountTotal;
    }

    /**
     * get unread message count, without conversations set to do-not-disturb
     *
     * @return
     */
    public int getUnreadMsgCountTotal() {
        int unreadMsgCountTotal = 0;
        int chatroomUnreadMsgCount = 0;
        List<EMConversation> list = loadConversationList();
        if (list != null && list.size() > 0) {
            for (EMConversation conversation : list) {
                int cont = 0;
                boolean isOpen = false;
                if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                    isOpen = NoDisturbChatManager.getIsNoDisturb(conversation.conversationId(), 2);
                } else {
                    isOpen = NoDisturbChatManager.getIsNoDisturb(conversation.conversationId(), 1);
                }
                if (isOpen) {
                    cont = conversation.getUnreadMsgCount();
                    chatroomUnreadMsgCount = chatroomUnreadMsgCount + cont;
                }
            }
        }
        unreadMsgCountTotal = EMClient.getInstance().chatManager().getUnreadMessageCount();
        int k = unreadMsgCountTotal - chatroomUnreadMsgCount;
        if (k > 0) {
            return k;
        } else {
            return 0;
        }
    }

    private synchronized List<EMConversation> loadConversationList() {
        //获取所有会话
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        /**
         * lastMsgTime will change if there is new message during sorting
         * so use synchronized to make sure timestamp of last message won't change.
         */
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                if (conversation.getAllMessages().size() != 0) {
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }

        List<EMConversation> list = new ArrayList<EMConversation>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }
        return list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isConflict && !isCurrentAccountRemoved) {
            updateUnreadLabel();
            updateUnreadAddressLable();
        }

        DemoHelper sdkHelper = DemoHelper.getInstance();
        sdkHelper.pushActivity(this);
        OnLineTimeManager.setMain(true);
        EMClient.getInstance().chatManager().addMessageListener(messageListener);

    }

    @Override
    protected void onPause() {
        super.onPause();
        EMClient.getInstance().removeClientListener(clientListener);
        DemoHelper sdkHelper = DemoHelper.getInstance();
        sdkHelper.popActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isConflict", isConflict);
        outState.putBoolean("account_removed", isCurrentAccountRemoved);
        FragmentManager fm = getSupportFragmentManager();
        for (Fragment f : fragments) {
            if (f.isAdded()) {
                fm.putFragment(outState, f.getClass().getSimpleName(), f);
            }
        }
        super.onSaveInstanceState(outState);
    }

    private AlertDialog.Builder exceptionBuilder;
    private boolean isExceptionDialogShow = false;

    private int getExceptionMessageId(String exceptionType) {
        if (exceptionType.equals("conflict")) {
            return R.string.connect_conflict;
        } else if (exceptionType.equals("account_removed")) {
            return R.string.em_user_remove;
        } else if (exceptionType.equals("user_forbidden")) {
            return R.string.user_forbidden;
        }
        return R.string.Network_error;
    }

    /**
     * show the dialog when user met some exception: such as login on another device, user removed or user forbidden
     */
    private void showExceptionDialog(String exceptionType) {
        isExceptionDialogShow = true;
        DemoHelper.getInstance().logout(false, null);
        String st = getResources().getString(R.string.Logoff_notification);
        if (!MainXActivity.this.isFinishing()) {
            try {
                if (exceptionBuilder == null)
                    exceptionBuilder = new AlertDialog.Builder(MainXActivity.this);
                exceptionBuilder.setTitle(st);
                exceptionBuilder.setMessage(getExceptionMessageId(exceptionType));
                exceptionBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exceptionBuilder = null;
                        isExceptionDialogShow = false;
                        finish();
                        Intent intent = new Intent(MainXActivity.this, WeLoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        MainXActivity.this.startActivity(intent);
                    }
                });
                exceptionBuilder.setCancelable(false);
                exceptionBuilder.create().show();
                isConflict = true;
            } catch (Exception e) {
                EMLog.e(TAG, "---------color conflictBuilder error" + e.getMessage());
            }
        }
    }

    /**
     * show the dialog if user triggered this
     */
    private void showExceptionDialogFromIntent(Intent intent) {
        EMLog.e(TAG, "showExceptionDialogFromIntent");
        if (!isExceptionDialogShow && intent.getBooleanExtra("conflict", false)) {
            showExceptionDialog("conflict");
        } else if (!isExceptionDialogShow && intent.getBooleanExtra("account_removed", false)) {
            showExceptionDialog("account_removed");
        } else if (!isExceptionDialogShow && intent.getBooleanExtra("user_forbidden", false)) {
            showExceptionDialog("user_forbidden");
        } else if (intent.getBooleanExtra("kicked_by_change_password", false) ||
                intent.getBooleanExtra("kicked_by_another_device", false)) {
            finish();
            startActivity(new Intent(this, WeLoginActivity.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showExceptionDialogFromIntent(intent);
    }

    /**
     * debug purpose only, you can ignore this
     */
    private void registerInternalDebugReceiver() {
        internalDebugReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DemoHelper.getInstance().logout(false, new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                finish();
                                startActivity(new Intent(MainXActivity.this, WeLoginActivity.class));
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });
            }
        };
        IntentFilter filter = new IntentFilter(getPackageName() + ".em_internal_debug");
        registerReceiver(internalDebugReceiver, filter);
    }

    private BroadcastReceiver internalDebugReceiver;

    private BroadcastReceiver exitMainlogon;

    /**
     * contact listener
     */
    public class MyContactListener implements EMContactListener {
        @Override
        public void onContactAdded(String username) {
        }

        @Override
        public void onContactDeleted(final String username) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!TextUtils.isEmpty(username)) {
                            if (ChatActivity.activityInstance != null) {
                                if (ChatActivity.activityInstance.toChatUsername != null) {
                                    if (username.equals(ChatActivity.activityInstance.toChatUsername)) {
                                        LogUtils.e(TAG, "username:" + username + "~~~toChatUsername:" + ChatActivity.activityInstance.toChatUsername);
                                        UserCacheManager.getUser(ChatActivity.activityInstance.getToChatUsername(), new UserCacheManager.OnUsCallback() {
                                            @Override
                                            public void onSuccess(final String name) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            if (ToolsUtils.isChatFastClick()) {
                                                                String st10 = getResources().getString(R.string.have_you_removed);
                                                                Toast.makeText(MainXActivity.this, name + st10, Toast.LENGTH_LONG).show();
                                                            }
                                                        } catch (Resources.NotFoundException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                        try {
                                            if (ChatActivity.activityInstance != null) {
                                                ChatActivity.activityInstance.finish();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            updateUnreadAddressLable();
        }

        @Override
        public void onContactInvited(String username, String reason) {
        }

        @Override
        public void onFriendRequestAccepted(String username) {
        }

        @Override
        public void onFriendRequestDeclined(String username) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    public void initView() {

        final BottomBarItem barItem1 = (BottomBarItem) findViewById(R.id.bottom_item_1);
        final BottomBarItem barItem2 = (BottomBarItem) findViewById(R.id.bottom_item_2);
        final BottomBarItem barItem3 = (BottomBarItem) findViewById(R.id.bottom_item_3);
        try {
            mBottomBarLayout = (BottomBarLayout) findViewById(R.id.bottom_nav);
            mBottomBarLayout.setOnItemSelectedListener(new BottomBarLayout.OnItemSelectedListener() {
                @Override
                @SuppressLint("NewApi")
                public void onItemSelected(BottomBarItem bottomBarItem, int previousPosition, int currentPosition) {
                    try {
                        index = currentPosition % 3;
                        if (currentTabIndex != index) {
                            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
                            trx.hide(fragments[currentTabIndex]);
                            if (!fragments[index].isAdded()) {
                                trx.add(R.id.fragment_container, fragments[index]);
                            }
                            trx.show(fragments[index]).commit();
                        }
                        currentTabIndex = index;

                        try {
                            if (currentTabIndex == index && index == 0) {
                                if (ToolsUtils.isMsgClick()){
                                    EMClient.getInstance().chatManager().markAllConversationsAsRead();
                                    updateUnreadLabel();
                                    if (chatListFragment != null) {
                                        // 当前页面如果为聊天历史页面，刷新此页面
                                        chatListFragment.refresh();
                                    }
                                }
                            }
                            switch (index) {
                                case 0:
                                    mBottomBarLayout.setBackgroundColor(Color.parseColor("#00000000"));
                                    barItem1.setElevation(getResources().getDimensionPixelSize(R.dimen.elevation_shadow));
                                    barItem2.setElevation(getResources().getDimensionPixelSize(R.dimen.elevation_shadow));
                                    barItem3.setElevation(getResources().getDimensionPixelSize(R.dimen.elevation_shadow));
                                    OnLineTimeManager.setMain(true);
                                    break;
                                case 1:
                                    mBottomBarLayout.setBackgroundColor(Color.parseColor("#00000000"));
                                    barItem1.setElevation(getResources().getDimensionPixelSize(R.dimen.elevation_shadow_0));
                                    barItem2.setElevation(getResources().getDimensionPixelSize(R.dimen.elevation_shadow_0));
                                    barItem3.setElevation(getResources().getDimensionPixelSize(R.dimen.elevation_shadow_0));
                                    OnLineTimeManager.setMain(false);
                                    break;
                                case 2:
                                    mBottomBarLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                                    barItem1.setElevation(getResources().getDimensionPixelSize(R.dimen.elevation_shadow_0));
                                    barItem2.setElevation(getResources().getDimensionPixelSize(R.dimen.elevation_shadow_0));
                                    barItem3.setElevation(getResources().getDimensionPixelSize(R.dimen.elevation_shadow_0));
                                    OnLineTimeManager.setMain(false);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (currentPosition != 1) {
                            try {
                                RxKeyboardTool.hideSoftInput(MainXActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startCountdown(EventBusMessage event) {
        if (event != null) {
            if (event.getCode() == 819) {
                final GroupUserBean.DataBean data = (GroupUserBean.DataBean) event.getData();
                final TextView tvJy = (TextView) event.getView();
                long finishTime = data.getJinyan_time_end() - data.getNow_time();
                try {
                    CountDownTimerUtils.getInstance().initConutDown(finishTime, 1000L, new CountDownTimerUtils.onCountDownTimerFinishCallBack() {
                        @Override
                        public void onFinish() {
                            setGroupUserShield(data.getGroup_id(), data.getGroupuser_id(), "2");
                        }

                        @Override
                        public void onTick(String residueTime) {
                            if (tvJy != null) {
                                tvJy.setText("禁言剩余时间 " + residueTime);
                            }
                        }
                    }).restart();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (event.getCode() == 1911) {
                if (chatListFragment != null)
                    chatListFragment.refresh();
            } else if (event.getCode() == 546) {
                CountDownTimerUtils.getInstance().oncancel();
            } else if (event.getCode() == 2184) {
                String conversationId = (String) event.getData();
                if (chatListFragment != null)
                    chatListFragment.deleteConversation(conversationId);
            }
        }
    }

    /**
     * 返回键将应用退到后台
     *
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnBoolean = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 回退事件处理
            moveTaskToBack(false);
        } else {
            returnBoolean = super.onKeyDown(keyCode, event);
        }
        return returnBoolean;
    }

    private void registerMessageReceiver() {
        try {
            exitMainlogon = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        LogUtils.e("Main广播", intent.getAction());
                        if (exitlogon.equals(intent.getAction())) {
                            finish();
                        } else if ("action_ADD_new_Friend".equals(intent.getAction())) {// 互相为好友
                            final String friendid = intent.getStringExtra("friendid");
                            if (!TextUtils.isEmpty(friendid)) {
                                upUserFriend(friendid);
                            }
                        } else if (uponlinelist.equals(intent.getAction())) {
                            upDataOnLineList(false);
                        } else if (exitTokenLogon.equals(intent.getAction())) {// token 失效
                            if (ToolsUtils.isTokenClick())
                                showExceptionDialog("conflict");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(exitlogon);
            filter.addAction("action_ADD_new_Friend");
            filter.addAction(uponlinelist);
            filter.addAction(exitTokenLogon);
            registerReceiver(exitMainlogon, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void upChatList() {
        OnLineTimeManager.I().getRoofList(new OnLineTimeManager.OnLineListServer() {
            @Override
            public void onDone() {
                upDataOnLineList(true);
            }

            @Override
            public void onError() {
                upDataOnLineList(false);
            }
        });
    }

    private void upDataOnLineList(boolean isUpRoof) {
        String userids = "";
        try {
            List<EMConversation> list = loadConversationList();
            if (list != null && list.size() > 0) {
                for (EMConversation emConversation : list) {
                    if (emConversation.getType() != EMConversation.EMConversationType.GroupChat && emConversation.getType() != EMConversation.EMConversationType.ChatRoom)
                        userids += emConversation.conversationId() + ",";
                }
                if (!TextUtils.isEmpty(userids))
                    userids = userids.substring(0, userids.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(userids)) {
            OnLineTimeManager.I().getAppOnLineList(userids, new OnLineTimeManager.OnLineListServer() {
                @Override
                public void onDone() {
                    if (chatListFragment != null) {
                        chatListFragment.refreshYing();
                    }
                }

                @Override
                public void onError() {

                }
            });
        } else {
            if (isUpRoof)
                if (chatListFragment != null) {
                    chatListFragment.refreshYing();
                }
        }
    }

    public void setGroupType(String groupid, boolean type) {
        try {
            Intent intent = new Intent("GroupChat.MSG");
            intent.putExtra("groupid", groupid);
            if (type) {
                intent.putExtra("type", "2");
            } else {
                intent.putExtra("type", "1");
            }

            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setGroupAdmin(String groupid, String userid, String oldadmin) {
        try {
            Intent intent = new Intent("GroupChat.Admin");
            intent.putExtra("groupid", groupid);
            intent.putExtra("userid", userid);
            intent.putExtra("oldadmin", oldadmin);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setGroupUserShield(String groupid, String userid, String ishield) {
        try {
            Intent intent = new Intent("EMisStopTalk");
            intent.putExtra("groupid", groupid);
            intent.putExtra("userid", userid);
            intent.putExtra("EMisStopTalk", ishield);
            sendBroadcast(intent);
            GusNCacheManager.editGroupUSNShield(groupid, userid, ishield);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setUpMyChat(String userid) {
        try {
            Intent intent = new Intent("GroupChat.UPDATEMYMSG");
            intent.putExtra("userid", userid);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setUpGroupChat(String groupid, String msgid, boolean isDele) {
        try {
            Intent intent = new Intent("GroupChat.UPDATEMSG");
            intent.putExtra("groupid", groupid);
            intent.putExtra("EMBackMessageID", msgid);
            if (isDele) {
                intent.putExtra("isDele", isDele);
            }
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查版本更新
     *
     * @param isApp
     */
    private void checkBanBei(final boolean isApp) {
        if (isApp)
            showLogdingDialog("");
        RequestService.Request req = RequestBuilderUtil.requestApp();
        RequestService.getInstance(mActivity).requestData(req,
                new Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String result) {
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLogdingDialog();
                        try {
                            LogUtils.e("MainXActivity升级", result);
                            if (TextUtils.isEmpty(result))
                                return;
                            if (!new JSONObject(result).getString("code").equals("200"))
                                return;
                            Gson gson = new Gson();
                            Banbeiinfo banbeiinfo = gson.fromJson(result, Banbeiinfo.class);
                            if (banbeiinfo == null || banbeiinfo.getData() == null)
                                return;
                            int new_number = banbeiinfo.getData().getAndroid_code();
                            int old_number = RxAppTool.getAppVersionCode(mActivity);
                            if (new_number > 0 && old_number > 0) {
                                if (new_number > old_number) {
                                    UpdateUtil.checkVersionApk(mActivity, result, false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        dismissLogdingDialog();
                        if (ex != null) {
                            if (!TextUtils.isEmpty(ex.getMessage()))
                                LogUtils.e("MainXActivity", "异常+升级" + "result:" + ex.toString());
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dismissLogdingDialog();
                    }

                    @Override
                    public void onFinished() {

                    }
                });
    }

    // 自定义表情包

    private void upDataBigImage() {
        String token = ShareTokenUtils.getToken(mActivity);
        if (TextUtils.isEmpty(token)) {
            dismissLogdingDialog();
            return;
        }

        RequestService.Request req = RequestBuilderUtil.requestPhizList(token);
        RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, result);
                if (TextUtils.isEmpty(result)) {
                    return;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if ("200".equals(jsonObject.getString("code"))) {
                            Gson gson = new Gson();
                            ExprBean contXBean = gson.fromJson(result, ExprBean.class);
                            if (contXBean == null || contXBean.getData() == null)
                                return;

                            final List<ExprBean.DataBean> dataBeans = contXBean.getData();
                            ThreadTool.I().executeSafe(new Runnable() {
                                @Override
                                public void run() {
                                    ExprCacheManager.deleAll();

                                    ExprCacheManager.save(dataBeans);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex != null) {
                    if (!TextUtils.isEmpty(ex.getMessage()))
                        LogUtils.e(TAG, "异常 result:" + ex.getMessage());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 更新群列表群管理员

    private void updataGroups() {
        String token = ShareTokenUtils.getToken(this);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        RequestService.Request req = RequestBuilderUtil.requestGroupSlist(token);
        RequestService.getInstance(mActivity).requestData(req,
                new Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String result) {
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            LogUtils.e(TAG, result);
                            if (TextUtils.isEmpty(result)) {
                                return;
                            }

                            JSONObject jsonObject1 = new JSONObject(result);
                            if (jsonObject1.getString("code").equals("200")) {
                                Gson gson = new Gson();
                                GroupListBean banbeiinfo = gson.fromJson(result, GroupListBean.class);
                                if (banbeiinfo == null || banbeiinfo.getData() == null || banbeiinfo.getData().size() <= 0)
                                    return;
                                NoDisturbChatManager.deleGroup();// 消息免打扰保存

                                NoDisturbChatManager.saveGroup(banbeiinfo.getData());
                                updateGroupList();
                            } else {
                                if ("502".equals(jsonObject1.getString("code"))) {

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (ex != null) {
                            if (!TextUtils.isEmpty(ex.getMessage()))
                                LogUtils.e(TAG, "异常+升级" + "result:" + ex.toString());
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dismissLogdingDialog();
                    }

                    @Override
                    public void onFinished() {

                    }
                });
    }

    // 查询我加入的群聊，用于显示群名称
    public void updateGroupList() {
        String token = ShareTokenUtils.getToken(mActivity);
        if (TextUtils.isEmpty(token)) {
            return;
        }

        RequestService.Request req = RequestBuilderUtil.requestMyGroup(token);
        RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("MainXActivity", result);
                if (TextUtils.isEmpty(result)) {
                    return;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if ("200".equals(jsonObject.getString("code"))) {
                            Gson gson = new Gson();
                            GroupXListBean loginBean = gson.fromJson(result, GroupXListBean.class);
                            if (loginBean == null || loginBean.getData() == null || loginBean.getData().size() <= 0)
                                return;
                            String groupids = "";
                            for (GroupXListBean.DataBean dataBean : loginBean.getData()) {
                                groupids += dataBean.getGroup_id() + ",";

                                UserCacheManager.saveGroupNameimg(dataBean.getGroup_id(), dataBean.getGroup_name(), dataBean.getGroup_portrait());
                                GroupListManager.saveGroups(dataBean.getGroup_id(), dataBean.getGroup_name(), dataBean.getGroup_portrait(), dataBean.getGroup_type());
                            }

                            if (chatListFragment != null) {
                                chatListFragment.refreshYing();
                            }
                            if (!TextUtils.isEmpty(groupids))
                                groupids = groupids.substring(0, groupids.length() - 1);
                            MsgDeleNetUtil.getGroupAllMsgDele(mActivity, groupids, new MsgDeleNetUtil.MsgCallback() {
                                @Override
                                public void onCompleted() {
                                    if (chatListFragment != null) {
                                        chatListFragment.refreshYing();
                                    }
                                }

                                @Override
                                public void onError() {
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex != null) {
                    if (!TextUtils.isEmpty(ex.getMessage()))
                        LogUtils.e("MainXActivity", "异常 result:" + ex.getMessage());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        settingclFragment.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 11002 && resultCode == Activity.RESULT_OK) {
            String scanResult = data.getExtras().getString("qr_scan_result");
            if (!TextUtils.isEmpty(scanResult)) {
                QrCodeBean qrCodeBean = null;
                try {
                    Gson gson = new Gson();
                    qrCodeBean = gson.fromJson(scanResult, QrCodeBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (qrCodeBean != null) {
                    switch (qrCodeBean.getType()) {
                        case 1:// 扫描联系人二维码
                            if(ToolsUtils.isFastClick())
                            UserDetaXActivity.lauch(MainXActivity.this, qrCodeBean.getId(), 4);
                            break;
                        case 2:// 扫描群聊二维码
                            if(ToolsUtils.isFastClick()) {
                                ToolsUtils.addGroupid(MainXActivity.this, qrCodeBean.getId(), new AddContXActivity.AddCallback() {
                                    @Override
                                    public void onCompleted() {
                                        showToast("加入成功");
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                            }
                            break;
                    }
                } else {
                    if (!TextUtils.isEmpty(scanResult) && (scanResult.startsWith("http://") || scanResult.startsWith("https://"))) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(scanResult);
                            intent.setData(content_url);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        showToast(scanResult);
                    }

                }

            } else {
                showToast("解析二维码失败");

            }
        }

    }
}
