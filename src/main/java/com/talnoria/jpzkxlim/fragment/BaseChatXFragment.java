/*
 * Runs one chat screen for a single chat (chatType 1), a group (2) or a chat room (3). It wires
 * the layout and sends text, voice, expression, image, video, file and ding messages through
 * EMClient, and it keeps two lists over the same conversation in step: the main messageList and
 * the collapsible message_list_top panel, which the group focus list drives. The lifecycle sets
 * the order: onActivityCreated reads the arguments, initView binds views, menus and the typing
 * handler, setUpView loads the conversation (for rooms only after a successful join), onResume
 * registers the SDK message listener that onPause removes, and onDestroy releases listeners, the
 * receiver and Rx subscriptions. Most outgoing messages pass through sendMessage, which adds
 * shared attributes, applies the mute check for group non-admins and appends the message to the
 * lists. Older messages load in pages of pagesize from the local database, and in roaming mode
 * first from the server on a single-thread executor.
 */
package com.talnoria.jpzkxlim.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.Constant;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.ExprCacheInfo;
import com.hyphenate.chatuidemo.cache.ExprCacheManager;
import com.hyphenate.chatuidemo.cache.FriendsCacheInfo;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.cache.GroupCacheInfo;
import com.hyphenate.chatuidemo.cache.GroupWebBean;
import com.hyphenate.chatuidemo.cache.UserCacheInfo;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.chatuidemo.ui.ForwardMessageActivity;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.model.EaseCompat;
import com.hyphenate.easeui.model.EaseDingMessageHelper;
import com.hyphenate.easeui.ui.EaseBaseFragment;
import com.hyphenate.easeui.ui.EaseChatRoomListener;
import com.hyphenate.easeui.ui.EaseGroupListener;
import com.hyphenate.easeui.utils.AesUtils;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.EaseChatPrimaryMenu;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.PathUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.talnoria.jpzkxlim.ApiConstValue;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.activity.AddExpressionActivity;
import com.talnoria.jpzkxlim.activity.BaiduMapXActivity;
import com.talnoria.jpzkxlim.activity.GroupDetailsXActivity;
import com.talnoria.jpzkxlim.activity.GroupMemberActivity;
import com.talnoria.jpzkxlim.activity.GroupNoticeActivity;
import com.talnoria.jpzkxlim.activity.UserDetaXActivity;
import com.talnoria.jpzkxlim.activity.UserProfileXActivity;
import com.talnoria.jpzkxlim.activity.VideoCameraActivity;
import com.talnoria.jpzkxlim.bean.UserList;
import com.talnoria.jpzkxlim.cache.GroupCacheUtil;
import com.talnoria.jpzkxlim.cache.ImgChatBgCacheInfo;
import com.talnoria.jpzkxlim.cache.ImgChatManager;
import com.talnoria.jpzkxlim.cache.MsgDeleCacheInfo;
import com.talnoria.jpzkxlim.cache.MsgDeleManager;
import com.talnoria.jpzkxlim.cache.NoDisturbChatManager;
import com.talnoria.jpzkxlim.dialog.PublicDialog;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.AppManager;
import com.talnoria.jpzkxlim.utils.EventBusMessage;
import com.talnoria.jpzkxlim.utils.EventBusUtils;
import com.talnoria.jpzkxlim.utils.FileUtils;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.MsgDeleNetUtil;
import com.talnoria.jpzkxlim.utils.RealPathFromUriUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.SiliCompressor;
import com.talnoria.jpzkxlim.utils.ThreadTool;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.DragFloatActionButton;
import com.talnoria.jpzkxlim.view.SPLoadingDialog;
import com.talnoria.jpzkxlim.view.chatxview.BaseXChatMessageList;
import com.talnoria.jpzkxlim.view.chatxview.ChatMessageAdapter;
import com.talnoria.jpzkxlim.view.chatxview.ChatXMessageList;
import com.talnoria.jpzkxlim.view.emojixcon.EmojiconXMenu;
import com.talnoria.jpzkxlim.widget.ChatXInputMenu;
import com.xheng.luban.CompressionPredicate;
import com.xheng.luban.Luban;
import com.xheng.luban.OnCompressListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class BaseChatXFragment extends EaseBaseFragment implements EMMessageListener {

    /**
     * Broadcast actions handled by the receiver that onMessageListInit registers. chatrefresh
     * reselects the last row of the main list. chatFire refreshes it only when the intent's userid
     * extra equals toChatUsername.
     */
    public static final String chatFire = "CHAT.FIRE";
    public static final String chatrefresh = "refresh";
    protected static final String TAG = "BaseChatXFragment";

    /**
     * Extend-menu item ids. MyItemClickListener switches on the same values 1, 2 and 3, written
     * there as literals.
     */
    static final int ITEM_PICTURE = 1;
    static final int ITEM_LOCATION = 2;
    static final int ITEM_TAKE_PICTURE = 3;

    /**
     * Request codes matched in onActivityResult. REQUEST_CODE_CAMERA starts VideoCameraActivity.
     * REQUEST_CODE_LOCAL is answered by compressing the picked image with imgYs before sending it.
     */
    protected static final int REQUEST_CODE_MAP = 1;
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;
    protected static final int REQUEST_CODE_DING_MSG = 4;
    /**
     * Result codes that VideoCameraActivity returns under REQUEST_CODE_CAMERA. ONE carries a photo
     * path and TWO a video path with its duration; onActivityResult has no branch for any other
     * result code, so nothing is sent for them.
     */
    public static final int REQUEST_CAMERARETURNONE = 61;
    public static final int REQUEST_CAMERARETURNTWO = 62;
    public static final int REQUEST_CAMERARETURNERROE = 64;

    /**
     * Typing-indicator protocol. The two action strings travel in online-only CMD messages, the
     * MSG_ codes are what typingHandler queues, and TYPING_SHOW_TIME is the quiet period in
     * milliseconds after which an end notice goes out.
     */
    protected static final String ACTION_TYPING_BEGIN = "TypingBegin";
    protected static final String ACTION_TYPING_END = "TypingEnd";
    protected static final int MSG_TYPING_BEGIN = 0;
    protected static final int MSG_TYPING_END = 1;
    protected static final int TYPING_SHOW_TIME = 1000;
    /**
     * params to fragment
     */
    protected Bundle fragmentArgs;
    /**
     * 1 is single chat, 2 a group and 3 a chat room, matching how sendMessage maps them to
     * EMMessage chat types. It is read from the chatType argument, and a missing argument means
     * single chat.
     */
    protected int chatType;
    protected EMConversation conversation;
    protected EaseVoiceRecorderView voiceRecorderView;
    /**
     * Main message list. message_list_top is a second list over the same conversation that shows
     * messages from focused members, and most refresh paths refresh both so they stay in step.
     */
    protected BaseXChatMessageList messageList;
    protected ChatXInputMenu inputMenu;
    protected LinearLayout line_chatlist_fire;
    protected TextView tvDelete;
    protected TextView tvAllDelete;
    protected TextView tvForward;
    protected ListView listView;
    protected ListView listViewnew;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected BaseChatXFragmentHelper chatFragmentHelper;
    /**
     * Conversation id: the peer's user id in single chat, otherwise the group or room id. Every
     * send targets it, and incoming messages and broadcasts are filtered against it.
     */
    protected String toChatUsername;
    protected String groupidname;
    protected MyItemClickListener extendMenuItemClickListener;
    /**
     * Every SDK callback checks this before touching the lists, so events that arrive before the
     * lists are built are ignored.
     */
    private boolean isMessageListInited;
    protected InputMethodManager inputManager;
    protected ClipboardManager clipboard;
    protected ChatRoomListener chatRoomListener;
    /**
     * Main-thread handler for the 600 ms delayed paging runnables and the loadDataComplete
     * retries. onPause clears everything queued on it.
     */
    protected Handler handler = new Handler();
    protected EMMessage contextMenuMessage;
    protected GroupListener groupListener;
    private DragFloatActionButton scrollBottomView;
    private BroadcastReceiver broadcastReceiver;
    private ImageView ivBackground;
    /**
     * Whether the main list sits at, or within 400 px of, its bottom, as the scroll listener
     * decides. It chooses between refreshSelectLast and refresh for chatFire broadcasts and
     * controls the scroll-to-bottom button.
     */
    private boolean isBottom = true;
    /**
     * Cleared once a local page comes back shorter than pagesize or empty. While it is false,
     * pulling to refresh only shows the no-more-messages toast. emptyHistory sets it back to true.
     */
    protected boolean haveMoreData = true;
    /**
     * picture
     */
    protected File cameraFile;
    protected boolean isloading;
    /**
     * Page size for every database and server history load. onConversationInit tops memory up to
     * this count, and a page shorter than it ends paging.
     */
    protected int pagesize = 100;

    /**
     * Parallel arrays read by registerExtendMenuItem: itemStrings[i] pairs with itemdrawables[i]
     * and itemIds[i]. The loop runs itemStrings.length times, which is 2, so ids 3 (take picture)
     * and 1 (local picture) are registered and the third id, 2, is not reached by the base loop.
     */
    protected int[] itemStrings = {R.string.attach_take_pic, R.string.attach_picture};

    protected int[] itemdrawables = {R.drawable.chatx_takepic_selector
            , R.drawable.chatx_image_selector};

    protected int[] itemIds = {3, 1, 2};
    /**
     * Set only through the four-argument onCreateView. When it is true, paging fetches server
     * history on fetchQueue before reading the database, and initView creates that executor.
     */
    protected boolean isRoaming = false;
    /**
     * Created in initView. It must exist before any input event or onPause, because those post
     * MSG_TYPING_ codes to it.
     */
    private Handler typingHandler = null;
    private boolean turnOnTyping;
    /**
     * Current user's name, set in onActivityCreated. It is compared with message senders for
     * delete rights, notification sounds and the send-rate count in setShield.
     */
    private String mineName = "";

    // ---------------------------------------------------------------------------------------------------

    /**
     * message
     */
    protected FrameLayout fr_msg_top = null;
    protected ChatXMessageList message_list_top = null;
    protected SwipeRefreshLayout swipeRefreshLayoutnew = null;
    /**
     * Group deletion records, loaded in initView for chatType 2 and passed to
     * MsgDeleNetUtil.cleanMsgGroup whenever messages are loaded or paged. For other chat types it
     * stays null.
     */
    private List<MsgDeleCacheInfo> msgDeleCacheInfos = null;


    /**
     * Paging state for message_list_top, kept apart from haveMoreData so the two lists page
     * independently over the shared conversation.
     */
    protected boolean haveMoreDataNew = true;
    protected boolean isloadingNew;

    /**
     * message
     */
    protected LinearLayout line_chatlist_msg = null;
    protected TextView tv_chatlist_username = null;
    protected TextView tv_chatlist_msg = null;
    protected ImageView iv_chatlist_msg = null;
    protected LinearLayout bottonInclude = null;

    /**
     * selected messages
     */
    protected List<EMMessage> selectedList = new ArrayList<>();

    /**
     * Request code used when the forward button starts ForwardMessageActivity with the ids of the
     * selected messages.
     */
    public static final int SELECTED_MSG_FORWARD = 16;// selected Msg forword

    /**
     * Shared status callback that refreshes both lists. Success and progress reselect the last row
     * of the main list, while an error does a plain refresh. Nothing happens until
     * isMessageListInited is true.
     */
    protected EMCallBack messageStatusCallback = new EMCallBack() {
        @Override
        public void onSuccess() {
            if (isMessageListInited) {
                messageList.refreshSelectLast();
                message_list_top.refresh();
            }
        }

        @Override
        public void onError(int code, String error) {
            Log.i("EaseChatRowPresenter", "onError: " + code + ", error: " + error);
            if (isMessageListInited) {
                messageList.refresh();
                message_list_top.refresh();
            }
        }

        @Override
        public void onProgress(int progress, String status) {
            Log.i(TAG, "onProgress: " + progress);
            if (isMessageListInited) {
                messageList.refreshSelectLast();
                message_list_top.refresh();
            }
        }
    };


    /**
     * Default entry point. isRoaming keeps its false default, so paging stays local.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chatlist, container, false);
    }

    /**
     * @param roaming roaming message
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean roaming) {
        // Callers that want roaming must use this overload. It sets isRoaming before initView
        // runs, and that matters because initView creates fetchQueue only when isRoaming is
        // already true.
        isRoaming = roaming;
        return inflater.inflate(R.layout.fragment_chatlist, container, false);
    }

    /**
     * Reads the arguments before calling super, so chatType, toChatUsername, groupidname,
     * turnOnTyping and mineName are already set if the base class reaches initView or setUpView
     * from that call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        fragmentArgs = getArguments();
        // check if single chat or group chat
        chatType = fragmentArgs.getInt("chatType", 1);
        // userId or groupId
        toChatUsername = fragmentArgs.getString("userId");
        groupidname = fragmentArgs.getString("groupidname");

        turnOnTyping = turnOnTyping();
        mineName = DemoHelper.getInstance().getCurrentUsernName();

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Hook for subclasses. The base returns false, so typingHandler sends no CMD messages unless a
     * subclass overrides it, and even then only in single chat.
     */
    protected boolean turnOnTyping() {
        return false;
    }

    /**
     * Registers one receiver on the activity for three actions. onMessageListInit calls it, so a
     * chat room registers only after a successful join. EMGroupInfoChange retitles the screen from
     * the SDK's copy of the group. A failure is logged and leaves broadcastReceiver as it was.
     */
    private void registerBroadcastReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(chatrefresh);
            intentFilter.addAction(chatFire);
            intentFilter.addAction("EMGroupInfoChange");
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(chatrefresh)) {
                        if (messageList != null) {
                            messageList.refreshSelectLast();
                        }
                    } else if (intent.getAction().equals("EMGroupInfoChange")) {
                        upDateName();
                    } else if (chatFire.equals(intent.getAction())) {
                        // 阅后即焚
                        try {
                            String userid = intent.getStringExtra("userid");
                            // Only the open conversation reacts. Refreshing in place when the user
                            // has scrolled up keeps the row being read on screen, instead of
                            // jumping to the newest one.
                            if (toChatUsername.equals(userid)) {
                                if (messageList != null) {
                                    if (isBottom) {
                                        messageList.refreshSelectLast();
                                    } else {
                                        messageList.refresh();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            getActivity().registerReceiver(
                    broadcastReceiver,
                    intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wrapped in try because Android throws when a receiver was never registered, and onDestroy
     * calls this even for a room that never joined.
     */
    private void unregisterBroadcastReceiver() {
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retitles from the SDK's cached group. If the group is not known locally, the current title
     * stays.
     */
    private void upDateName() {
        EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
        if (group != null) {
            titleBar.setTitle(group.getGroupName());
        }
    }

    @Override
    protected void initView() {
        // Binds every view before wiring any listener, so the listeners set below can rely on
        // these fields being non-null.
        voiceRecorderView = (EaseVoiceRecorderView) getView().findViewById(R.id.voice_recorder);
        bottonInclude = (LinearLayout) getView().findViewById(R.id.ll_bottom_include);
        // include
        tvDelete = (TextView) getView().findViewById(R.id.tv_delete_selected);
        tvAllDelete = (TextView) getView().findViewById(R.id.tv_all_delete_selected);
        tvForward = (TextView) getView().findViewById(R.id.tv_forward_selected);

        // 阅后即焚
        line_chatlist_fire = (LinearLayout) getView().findViewById(R.id.line_chatlist_fire);
        // 悬浮按钮
        scrollBottomView = (DragFloatActionButton) getView().findViewById(R.id.da_srcoll_bottom);
        ivBackground = (ImageView) getView().findViewById(R.id.iv_background);

        messageList = (BaseXChatMessageList) getView().findViewById(R.id.message_list);
        // 人员评论框
        fr_msg_top = (FrameLayout) getView().findViewById(R.id.fr_msg_top);
        // 评论框内容
        line_chatlist_msg = (LinearLayout) getView().findViewById(R.id.line_chatlist_msg);
        tv_chatlist_username = (TextView) getView().findViewById(R.id.tv_chatlist_username);
        tv_chatlist_msg = (TextView) getView().findViewById(R.id.tv_chatlist_msg);
        iv_chatlist_msg = (ImageView) getView().findViewById(R.id.iv_chatlist_msg);
        message_list_top = (ChatXMessageList) getView().findViewById(R.id.message_list_top);
        // 关注隐藏
        fr_msg_top.setVisibility(View.GONE);

        // Sender nicknames show in groups and rooms but not in single chat.
        if (chatType != 1) {
            messageList.setShowUserNick(true);
        }
        // Loads the group's deletion records here, so the later cleanMsgGroup calls in
        // onConversationInit and in paging can use them.
        if (chatType == 2) {
            msgDeleCacheInfos = MsgDeleManager.getGroupAll(toChatUsername);
            MsgDeleNetUtil.cleanMsgGroup(chatType, msgDeleCacheInfos, conversation);
        }

        listView = messageList.getListView();
        listViewnew = message_list_top.getListView();

        // Offline banner, made visible by ChatRoomListener when the user is removed with a
        // non-zero reason. Tapping it runs the join again, and a successful join rebuilds both
        // lists.
        kickedForOfflineLayout = getView().findViewById(R.id.layout_alert_kicked_off);
        kickedForOfflineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChatRoomViewCreation();
            }
        });
        scrollBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageList.scrollToBottom();
            }
        });

        // Must be created before registerExtendMenuItem, which hands this listener to every menu
        // item.
        extendMenuItemClickListener = new MyItemClickListener();

        inputMenu = (ChatXInputMenu) getView().findViewById(R.id.input_menu);
        registerExtendMenuItem();
        inputMenu.init(null);
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {

            @Override
            public void onTyping(CharSequence s, int start, int before, int count) {
                // Every text change queues MSG_TYPING_BEGIN. typingHandler merges them into one
                // begin notice followed by a delayed end notice.
                typingHandler.sendEmptyMessage(MSG_TYPING_BEGIN);
            }

            @Override
            public void onSendMessage(String content) {
                typingHandler.sendEmptyMessage(MSG_TYPING_END);
                // A group send is blocked with msgDialog while GroupCacheUtil has no group data
                // loaded. The same gate guards voice messages and expressions.
                if (chatType == 2
                        && !GroupCacheUtil.I().getIsGroupBean()) {
                    msgDialog();
                } else {
                    sendTextMessage(content);
                }
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {

                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                        if (chatType == 2
                                && !GroupCacheUtil.I().getIsGroupBean()) {
                            msgDialog();
                        } else {
                            sendVoiceMessage(voiceFilePath, voiceTimeLength);
                        }
                    }
                });
            }

            @Override
            public void onBigExpressionClicked(final EaseEmojicon emojicon) {
                // Expression path. A group without loaded data gets msgDialog, and a muted group
                // user gets a toast. A group non-admin who is not muted goes through setShield,
                // where onCompleted means the rate limit just tripped and onError means sending
                // may go ahead. Admins and single chats send at once. typeImg 0 sends by identity
                // code, 1 is the add button that opens AddExpressionActivity under 6661, and any
                // other value sends the cached image path.
                if (chatType == 2
                        && !GroupCacheUtil.I().getIsGroupBean()) {
                    msgDialog();
                } else {
                    if (chatType == 2
                            && GroupCacheUtil.I().isShield()) {
                        showToast("您已经被禁言");
                    } else if (chatType == 2
                            && !GroupCacheUtil.I().isAdmin()
                            && !GroupCacheUtil.I().isShield()) {
                        setShield(new OnCallback() {
                            @Override
                            public void onCompleted(String imgurl) {
                                // 开启
                                showToast("您已经被禁言");
                                if (inputMenu != null) {
                                    inputMenu.hideExtendMenuContainer();
                                }
                            }

                            @Override
                            public void onError() {
                                // 关闭
                                if (emojicon.getTypeImg() == 0) {
                                    sendBigExpressionMessage(emojicon.getName(), emojicon.getIdentityCode());
                                } else if (emojicon.getTypeImg() == 1) {
                                    if (getActivity() != null) {
                                        Intent intent = new Intent(getActivity(), AddExpressionActivity.class);
                                        startActivityForResult(intent, 6661);
                                    }
                                } else {
                                    sendBigExprXMessage(emojicon.getName(), emojicon.getBigIconPath());
                                }
                            }
                        });
                    } else {
                        // admin
                        if (emojicon.getTypeImg() == 0) {
                            sendBigExpressionMessage(emojicon.getName(), emojicon.getIdentityCode());
                        } else if (emojicon.getTypeImg() == 1) {
                            if (getActivity() != null) {
                                Intent intent = new Intent(getActivity(), AddExpressionActivity.class);
                                startActivityForResult(intent, 6661);
                            }
                        } else {
                            sendBigExprXMessage(emojicon.getName(), emojicon.getBigIconPath());
                        }
                    }
                }

            }
        });
        // Both swipe layouts get the same colour scheme. Each one has its own refresh listener,
        // set later by setRefreshLayoutListener and setNewRefreshLayoutListener.
        swipeRefreshLayout = messageList.getSwipeRefreshLayout();
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);

        swipeRefreshLayoutnew = message_list_top.getSwipeRefreshLayout();
        swipeRefreshLayoutnew.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);

        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Keeps the soft keyboard closed when the screen opens. The user brings it up by tapping
        // the input box.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Roaming paging posts server fetches to this single-thread executor, so they run one at a
        // time off the main thread. Without roaming it stays null, and the roaming loaders do
        // nothing.
        if (isRoaming) {
            fetchQueue = Executors.newSingleThreadExecutor();
        }

        // Merges typing events. BEGIN removes a queued END if there is one (typing continues),
        // otherwise it sends a begin CMD, and either way it queues a new END TYPING_SHOW_TIME
        // later. Example: keys at 0, 300 and 700 ms send one begin at 0, and the END queued at 700
        // fires at 1700 with the end notice.
        typingHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TYPING_BEGIN:
                        if (turnOnTyping && chatType == 1) {
                            // A queued END means a begin notice already went out and has not been
                            // closed, so removing it and queuing a new one extends the window
                            // without a second begin.
                            if (hasMessages(MSG_TYPING_END)) {
                                removeMessages(MSG_TYPING_END);
                            } else {
                                EMMessage beginMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                                EMCmdMessageBody body = new EMCmdMessageBody(ACTION_TYPING_BEGIN);
                                body.deliverOnlineOnly(true);
                                beginMsg.addBody(body);
                                beginMsg.setTo(toChatUsername);
                                EMClient.getInstance().chatManager().sendMessage(beginMsg);
                            }
                            sendEmptyMessageDelayed(MSG_TYPING_END, TYPING_SHOW_TIME);
                        }
                        break;

                    case MSG_TYPING_END:
                        if (turnOnTyping && chatType == 1) {
                            // Clears everything still queued, including a pending END, so an
                            // explicit END from a send or from onPause is not followed by another
                            // end notice a second later.
                            removeCallbacksAndMessages(null);

                            EMMessage endMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                            EMCmdMessageBody body = new EMCmdMessageBody(ACTION_TYPING_END);
                            body.deliverOnlineOnly(true);
                            endMsg.addBody(body);
                            endMsg.setTo(toChatUsername);
                            EMClient.getInstance().chatManager().sendMessage(endMsg);
                        }

                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        // 监听滑动事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            // Classifies the scroll position. Index 0 with the first child's top at 0 counts as
            // the top. Reaching the last item with the last child's bottom less than 400 px above
            // the list's bottom counts as the bottom. Anything in between is not the bottom. At
            // index 0 with the first row part-scrolled, or at the end with a gap of 400 px or
            // more, isBottom keeps its old value.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 是否滑动到了底部
                try {
                    if (firstVisibleItem == 0) {
                        // 顶部
                        View firstVisibleItemView = listView.getChildAt(0);
                        if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                            isBottom = false;
                            setDragFloatButtonVisibility(isBottom);
                        }
                    } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        // 底部
                        View lastVisibleItemView = listView.getChildAt(listView.getChildCount() - 1);
                        // Example: list height 1200 and last child bottom 900 give a gap of 300,
                        // which is under 400, so the list counts as at the bottom.
                        if (lastVisibleItemView != null && (listView.getHeight() - lastVisibleItemView.getBottom()) < 400) {
                            isBottom = true;
                            setDragFloatButtonVisibility(isBottom);
                        }
                    } else {
                        isBottom = false;
                        setDragFloatButtonVisibility(isBottom);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                messageList.isBottom(isBottom);
            }
        });

        // 删除选中消息
        tvDelete.setOnClickListener(new View.OnClickListener() {
            // Works out whether every selected message may be deleted for everyone. Call records
            // never qualify. In single chat only the user's own messages do, and in a group
            // another member's message qualifies only when isManager() is true. One failing
            // message turns the flag off: two own texts plus one voice-call record give false.
            @Override
            public void onClick(View v) {
                if (selectedList.isEmpty()) {
                    showToast("没有选中消息");
                } else {
                    boolean isShowSelectAll = true;
                    for (EMMessage em : selectedList) {
                        if (em.getBooleanAttribute("is_video_call", false)) {
                            isShowSelectAll = false;
                            continue;
                        }
                        if (em.getBooleanAttribute("is_voice_call", false)) {
                            isShowSelectAll = false;
                            continue;
                        }
                        if (!em.getFrom().equals(mineName) && chatType == 1) {
                            isShowSelectAll = false;
                            continue;
                        }
                        if (chatType == 2) {
                            if (!isManager() && !em.getFrom().equals(mineName)) {
                                isShowSelectAll = false;
                            }
                        }
                    }
                    chatFragmentHelper.onDeleteSelectedMsg(isShowSelectAll);
                }
            }
        });

        tvForward.setOnClickListener(new View.OnClickListener() {
            // Stops at the first call record or voice message with a toast, so nothing is
            // forwarded when any selected message is of those kinds. Otherwise the ids, in
            // selection order, are wrapped in a UserList under forward_msg_list.
            @Override
            public void onClick(View v) {
                if (selectedList.isEmpty()) {
                    showToast("没有选中消息");
                } else {
                    List<String> list = new ArrayList<>();
                    for (EMMessage em : selectedList) {
                        if (em.getBooleanAttribute("is_video_call", false)) {
                            showToast("不支持转发视频电话");
                            return;
                        }
                        if (em.getBooleanAttribute("is_voice_call", false)) {
                            showToast("不支持转发语音电话");
                            return;
                        }
                        if (em.getType().ordinal() == EMMessage.Type.VOICE.ordinal()) {
                            showToast("不支持转发语音消息");
                            return;
                        }
                        list.add(em.getMsgId());
                    }
                    Intent intent = new Intent(getActivity(), ForwardMessageActivity.class);
                    Bundle bundle = new Bundle();
                    UserList userList = new UserList();
                    userList.setMessageList(list);
                    bundle.putSerializable("forward_msg_list", userList);
                    intent.putExtras(bundle);
                    startActivityForResult(intent,SELECTED_MSG_FORWARD);
                }
            }
        });

        // Builds the custom expression group now that inputMenu exists. onActivityResult runs it
        // again after request 6661 returns.
        upDataEmjicons();

    }

    /**
     * Hook for group delete rights in the delete button handler. The base grants none, so in a
     * group only the user's own messages keep the flag on.
     */
    protected boolean isManager() {
        return false;
    }

    /**
     * Callback surface that a host installs through setChatFragmentHelper. The Top variants serve
     * message_list_top and the plain ones serve messageList. Most call sites check for null, so
     * the fragment still runs without a helper.
     */
    public interface BaseChatXFragmentHelper {
        void onUpDataFocusList(String toChatUsername);

        /**
         * set message attribute
         */
        void onSetMessageAttributes(EMMessage message);

        /**
         * enter to chat detail
         */
        void onEnterToChatDetails();

        /**
         * Receives the flag computed by the delete button. What is offered to the user is decided
         * by the helper.
         */
        void onDeleteSelectedMsg(boolean isShowSelectAll);

        /**
         * avatar
         */
        void onAvatarClick(EMMessage userName);

        /**
         * avatar
         */
        void onAvatarLongClick(String userName);

        /**
         * message bubble long click
         */
        void onMessageBubbleLongClick(EMMessage message, View view);

        /**
         * message bubble long click
         */
        void onMessageBubbleLongTopClick(EMMessage message);

        /**
         * message bubble click
         */
        boolean onMessageBubbleClick(EMMessage message);

        /**
         * avatar top
         */
        void onAvatarTopClick(EMMessage userName);

        /**
         * avatar top
         */
        void onAvatarLongTopClick(String userName);

        /**
         * message bubble click
         */
        boolean onMessageBubbleTopClick(EMMessage message);

        /**
         * Called after a received message for this conversation is handled, and after a send with
         * a status callback succeeds.
         */
        void onMyMessage();

        /**
         * extend menu item click
         */
        boolean onExtendMenuItemClick(int itemId, View view);

        /**
         * custom chat row provider
         */
        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }


    public int getChatType() {
        return chatType;
    }

    /**
     * Shows at most one reload prompt: publicDialog is reused while it is set and cleared on
     * dismiss. Confirm broadcasts GroupChat.UPDATA so the group data can be reloaded. The blocked
     * message is not resent, so the user sends it again afterwards.
     */
    private void msgDialog() {
        if (getActivity() != null) {
            if (publicDialog == null) {
                publicDialog = new PublicDialog(getActivity(), "温馨提示",
                        "网络缓慢必须重新加载数据后发送!", "设置");
                publicDialog.setClicklistener(new PublicDialog.OnListener() {
                    @Override
                    public void doConfirm() {
                        // 重载数据
                        Intent intent = new Intent("GroupChat.UPDATA");
                        getActivity().sendBroadcast(intent);
                    }

                    @Override
                    public void doCancel() {

                    }
                });
                publicDialog.show();
                publicDialog.setCanceledOnTouchOutside(false);
                publicDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        publicDialog = null;
                    }
                });

            }
        }
    }

    /**
     * Titles the screen with the best name at hand: the id, then the cached nickname for single
     * chat, the SDK group name for groups, or the room name after a join. It registers group or
     * room listeners. For chat types 1 and 2 it builds the conversation and both lists; rooms do
     * that in the join callback instead.
     */
    @Override
    protected void setUpView() {
        titleBar.setTitle(toChatUsername);

        // 单聊
        if (chatType == 1) {
            if (EaseUserUtils.getUserInfo(toChatUsername) != null) {
                EaseUser user = EaseUserUtils.getUserInfo(toChatUsername);
                if (user != null) {
                    titleBar.setTitle(user.getNickname());
                }
            }
            titleBar.setRightImageResource(R.drawable.ease_mm_title_remove);
        } else {
            //群聊
            titleBar.setRightImageResource(R.drawable.ease_to_group_details_normal);
            if (chatType == 2) {
                EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
                if (group != null) {
                    titleBar.setTitle(group.getGroupName());
                }
                groupListener = new GroupListener();
                EMClient.getInstance().groupManager().addGroupChangeListener(groupListener);
            } else {
                // 监听
                chatRoomListener = new ChatRoomListener();
                EMClient.getInstance().chatroomManager().addChatRoomChangeListener(chatRoomListener);
                onChatRoomViewCreation();
            }

        }
        // Rooms skip this because onChatRoomViewCreation builds the conversation and both lists
        // only after the join succeeds.
        if (chatType != 3) {
            onConversationInit();
            onMessageListInit();
            oninitnew();
        }

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single chat opens the peer's profile unless the peer is
                // ApiConstValue.userAdminid. Groups and rooms go through toGroupDetails.
                if (chatType == 1) {
                    // 个人显示对方信息
                    if (!ApiConstValue.userAdminid.equals(toChatUsername)) {
                        userProfile();
                    }
                } else {
                    toGroupDetails();
                }
            }
        });

        setRefreshLayoutListener();

        // show forward message if the message is not null
        String forward_msg_id = getArguments().getString("forward_msg_id");
        // A forward_msg_id argument is sent only after the conversation and lists exist, so the
        // forwarded message appears in the list. For rooms the join may still be pending, in which
        // case the lists are not built yet.
        if (forward_msg_id != null) {
            forwardMessage(forward_msg_id);
        }
    }

    private PublicDialog publicDialog = null;

    /**
     * Subclasses can override this to register a different menu. The base loop indexes all three
     * arrays by itemStrings.length, so itemdrawables and itemIds must be at least that long.
     */
    protected void registerExtendMenuItem() {
        //use the menu in base class
        for (int i = 0; i < itemStrings.length; i++) {
            inputMenu.registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], extendMenuItemClickListener);
        }
    }

    protected void onConversationInit() {

        // Takes the conversation from ChatActivity.activityInstance rather than the SDK, so that
        // activity must have set it first. It then tops memory up to pagesize: with 30 messages
        // loaded and 500 stored, it loads 70 more older than msgs[0], and with none loaded the
        // start id is null. Nothing loads once memory holds pagesize messages or the database
        // holds no more.
        conversation = ChatActivity.activityInstance.conversation;
        if (!isRoaming) {
            // get message count of database and message count of this chatting reach the sdk limit?
            List<EMMessage> msgs = conversation.getAllMessages();
            int msgCount = msgs != null ? msgs.size() : 0;
            if (msgCount < conversation.getAllMsgCount() && msgCount < pagesize) {
                String msgId = null;
                if (msgs != null && msgs.size() > 0) {
                    msgId = msgs.get(0).getMsgId();
                }
                conversation.loadMoreMsgFromDB(msgId, pagesize - msgCount);
            }
            // 本地更新
            MsgDeleNetUtil.cleanMsgGroup(chatType, msgDeleCacheInfos, conversation);
        } else {
            // The roaming branch guards against a null conversation and does not run the group
            // deletion cleanup.
            if (conversation != null) {
                List<EMMessage> msgs = conversation.getAllMessages();
                int size = msgs != null ? msgs.size() : 0;
                if (size < conversation.getAllMsgCount() && size < pagesize) {
                    String msgId = null;
                    if (msgs != null && msgs.size() > 0) {
                        msgId = msgs.get(0).getMsgId();
                    }
                    conversation.loadMoreMsgFromDB(msgId, pagesize - size);
                }
            }
        }

    }

    /**
     * init messagelist and set adapter
     */
    protected void onMessageListInit() {
        // Passes selectedList into the list, so the row selection state and the delete and forward
        // buttons share one list. The custom row provider is read from the helper here, so
        // setChatFragmentHelper has to be called before this runs for the provider to take effect.
        messageList.init(toChatUsername,
                chatType,
                chatFragmentHelper != null ? chatFragmentHelper.onSetCustomChatRowProvider() : null,
                selectedList);
        setListItemClickListener();

        // Touching the list hides the keyboard and the extend menu. Returning false leaves
        // scrolling and row clicks working.
        messageList.getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                inputMenu.hideExtendMenuContainer();
                return false;
            }
        });

        // False until the first onResume, which only flips it to true without refreshing the
        // lists just built; later onResume calls refresh both lists. A chat room's lists are built
        // after the join, when the screen may already be resumed, so they count at once.
        isMessageListInited = isResumed();
        // 注册广播
        registerBroadcastReceiver();
    }

    /**
     * Routes main-list row events to the helper. Resend asks for confirmation, resets the message
     * to CREATE and runs it through sendMessage again, which reapplies the attributes and hands it
     * to messageList.sendMessage.
     */
    protected void setListItemClickListener() {
        messageList.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {

            @Override
            public void onUserAvatarClick(EMMessage username) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarClick(username);
                }
            }

            @Override
            public boolean onResendClick(final EMMessage message) {
                EMLog.i(TAG, "onResendClick");
                new EaseAlertDialog(getContext(), R.string.resend, R.string.confirm_resend, null, new EaseAlertDialog.AlertDialogUser() {
                    @Override
                    public void onResult(boolean confirmed, Bundle bundle) {
                        if (confirmed) {
                            // Resetting the status first makes the SDK treat the message as new
                            // rather than as already failed.
                            message.setStatus(EMMessage.Status.CREATE);
                            sendMessage(message);
                        }
                    }
                }, true).show();
                return true;
            }

            @Override
            public void onUserAvatarLongClick(String username) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarLongClick(username);
                }
            }

            @Override
            public void onBubbleLongClick(EMMessage message, View view) {
                // The long-pressed message is kept in contextMenuMessage so later menu handling
                // can read it.
                contextMenuMessage = message;
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleLongClick(message, view);
                }
            }

            @Override
            public boolean onBubbleClick(EMMessage message) {
                if (chatFragmentHelper == null) {
                    return false;
                }
                return chatFragmentHelper.onMessageBubbleClick(message);
            }

            @Override
            public void onMessageInProgress(final EMMessage message) {
                // Rows still uploading get a callback that updates them on progress and success.
                // Errors are left silent here.
                message.setMessageStatusCallback(new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        messageList.updateMessage(message);
                    }

                    @Override
                    public void onError(int code, String error) {
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                        messageList.updateMessage(message);
                    }
                });
            }

        });
    }

    /**
     * Pull-to-refresh waits 600 ms on handler before loading, so onPause clearing handler also
     * cancels a pending load. Local mode cleans deleted group messages first; roaming mode goes to
     * the server through loadMoreRoamingMessages.
     */
    protected void setRefreshLayoutListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isRoaming) {
                                // 本地更新
                                MsgDeleNetUtil.cleanMsgGroup(chatType, msgDeleCacheInfos, conversation);
                                loadMoreLocalMessage();
                            } else {
                                loadMoreRoamingMessages();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 600);
            }
        });
    }

    /**
     * Loads one older page only when the first row is visible and haveMoreData holds. The start id
     * is the oldest message in memory, or an empty string when memory is empty. A database
     * exception just stops the spinner.
     */
    private void loadMoreLocalMessage() {
        if (listView.getFirstVisiblePosition() == 0 && haveMoreData) {
            List<EMMessage> list = null;
            try {
                list = conversation.loadMoreMsgFromDB(conversation.getAllMessages().size() == 0 ? "" : conversation.getAllMessages().get(0).getMsgId(), pagesize);
            } catch (Exception e1) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            if (list != null && list.size() > 0) {
                // A short page means the database is exhausted: 40 returned against pagesize 100
                // sets haveMoreData false, while exactly 100 leaves it true for one more attempt.
                if (list.size() != pagesize) {
                    haveMoreData = false;
                }

                MsgDeleNetUtil.cleanMsgGroup(chatType, msgDeleCacheInfos, conversation);

                // Single chat hands the page to cleanloadMoreFire. Other types seek to index size
                // - 1, the newest of the new rows, which sits just above the row that was on top
                // before.
                if (chatType == 1) {
                    // 阅后即焚 单聊
                    MsgDeleNetUtil.cleanloadMoreFire(toChatUsername, chatType, conversation, list);
                } else {
                    messageList.refreshSeekTo(list.size() - 1);
                    message_list_top.refresh();
                }
            } else {
                haveMoreData = false;
            }
        } else {
            showToastR(R.string.no_more_messages);
        }
        // Runs on every path, so the spinner stops whether or not anything loaded.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Created only in roaming mode, in initView, and handles fetches one at a time.
     */
    private ExecutorService fetchQueue;

    /**
     * Runs on fetchQueue. It fetches pagesize server messages older than the oldest one in memory,
     * and when memory held at most one message it also fetches the latest page with an empty start
     * id, then cleans deleted group messages. The local variable messageList here is the
     * conversation's message list and hides the list-view field.
     */
    private void loadMoreRoamingMessages() {
        if (!haveMoreData) {
            showToastR(R.string.no_more_messages);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (fetchQueue != null) {
            fetchQueue.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (conversation != null) {
                            List<EMMessage> messageList = conversation.getAllMessages();
                            EMClient.getInstance().chatManager().fetchHistoryMessages(
                                    toChatUsername, EaseCommonUtils.getConversationType(chatType), pagesize,
                                    (messageList != null && messageList.size() > 0) ? messageList.get(0).getMsgId() : "");

                            // With zero or one message in memory the first fetch has little or no
                            // anchor, so the latest page is fetched as well.
                            if (messageList == null || messageList.size() <= 1) {
                                EMClient.getInstance().chatManager().fetchHistoryMessages(
                                        toChatUsername, EaseCommonUtils.getConversationType(chatType), pagesize,
                                        "");
                                // 本地更新
                                MsgDeleNetUtil.cleanMsgGroup(chatType, msgDeleCacheInfos, conversation);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after success or failure. loadMoreLocalMessage, back on the UI
                        // thread, reads the fetched rows from the database and stops the spinner.
                        // A detached fragment skips it.
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadMoreLocalMessage();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Passes the user's join time to the main list. It is dropped if the list is not bound yet.
     */
    protected void getUserJoinGroupTime(long zhuTime) {
        if (messageList != null) {
            messageList.getJoinTime(zhuTime);
        }
    }

    /**
     * Picks the output folder for imgYs: jpzim under external storage, or the storage root when
     * ToolsUtils.getImagePath returns nothing for that folder. mkdirs runs each time; it returns
     * false for an existing folder, and the result is not checked.
     */
    private String getPath() {
        String path = Environment.getExternalStorageDirectory()
                + "/jpzim/";
        if (TextUtils.isEmpty(ToolsUtils.getImagePath(path))) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/";
        }
        File file = new File(path);
        if (file.mkdirs()) {
        }
        return path;
    }


    /**
     * Refreshes both lists only on resumes after the first. It registers this fragment as the SDK
     * message listener while in the foreground and clears the group @-me marker. It paints the
     * chat background from the cached URL at once, then asks the server for the current one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isMessageListInited) {
            messageList.onResumeRefresh();
            message_list_top.refresh();
        }
        isMessageListInited = true;

        EaseUI.getInstance().pushActivity(getActivity());
        // register the event listener when enter the foreground
        EMClient.getInstance().chatManager().addMessageListener(this);

        // Opening a group counts as having seen its @ mentions, so the marker is cleared on every
        // resume.
        if (chatType == 2) {
            EaseAtMessageHelper.get().removeAtMeGroup(toChatUsername);
        }

        // Showing the cached background first avoids an empty backdrop while requestBackground
        // waits on the network.
        ImgChatBgCacheInfo info = ImgChatManager.getFromCache(toChatUsername, chatType);
        if (info != null) {
            // 有缓存加载背景
            if (ivBackground != null) {
                Glide.with(this).load(info.getBgImgUrl()).into(ivBackground);
            }
        }
        // 主要更新当前背景
        requestBackground();
    }

    /**
     * Posts token, target_id and client_type 1 to api/user/getChatBackground. Code 200 with data
     * hands the link to refreshBackGround. Code 502 shows the server message and calls
     * ToolsUtils.overdueLogin. Any other code only shows the message.
     */
    private void requestBackground() {
        Map<String, String> params = new HashMap<>();
        params.put("token", ShareTokenUtils.getToken(getActivity()));
        params.put("target_id", toChatUsername);
        params.put("client_type", "1");
        RequestService.Request req = RequestBuilderUtil.requestCreate(
                ShareTokenUtils.getToken(getActivity()),
                "api/user/getChatBackground",
                params);
        RequestService.getInstance(getActivity()).requestData(req, new Callback.CacheCallback<String>() {
            // Returning false keeps a cached response from being taken as the result.
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String data) {
                dismissLogdingDialog();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // The code field is compared as a string, so a numeric 200 in the JSON
                        // still matches through getString.
                        if ("200".equals(jsonObject.getString("code"))) {
                            if (jsonObject.getString("data") != null) {
                                String link = jsonObject.getString("data");
                                refreshBackGround(link);
                            }
                        } else if ("502".equals(jsonObject.getString("code"))) {
                            // 过期登录
                            showToast(jsonObject.getString("message"));
                            ToolsUtils.overdueLogin(getActivity().getApplicationContext());
                        } else {
                            showToast(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast("请求失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Both the success and error paths close mLoadingDialog if one is showing,
                // whichever call opened it.
                dismissLogdingDialog();
                if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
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


    /**
     * Ignores null or empty links. Otherwise it loads the image and stores the link with
     * ImgChatManager.editBg, so the next onResume can show it before the request returns.
     */
    private void refreshBackGround(String link) {
        try {
            if (link != null && link.length() > 0) {
                Glide.with(this).load(link).into(ivBackground);
                // 更新本地
                ImgChatManager.editBg(toChatUsername, chatType, link);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors onResume. It unregisters the listener so messages that arrive in the background are
     * not shown here, pops the activity, cancels work queued on handler and sends a typing end
     * notice.
     */
    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(this);
        EaseUI.getInstance().popActivity(getActivity());
        // Drops pending 600 ms paging runnables and loadDataComplete retries, so none of them runs
        // against a paused screen.
        handler.removeCallbacksAndMessages(null);
        typingHandler.sendEmptyMessage(MSG_TYPING_END);
    }

    /**
     * Releases what setUpView and onMessageListInit registered, leaves a chat room, ends typing,
     * unregisters the receiver, disposes Rx work, then has MsgDeleNetUtil.cleanMsgFire clean up
     * this conversation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (publicDialog != null) {
                publicDialog.dismiss();
                publicDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (groupListener != null) {
            EMClient.getInstance().groupManager().removeGroupChangeListener(groupListener);
        }

        if (chatRoomListener != null) {
            EMClient.getInstance().chatroomManager().removeChatRoomListener(chatRoomListener);
        }

        // Room membership lasts only as long as the screen. onBackPressed also leaves, so back
        // followed by destroy leaves the room twice.
        if (chatType == 3) {
            EMClient.getInstance().chatroomManager().leaveChatRoom(toChatUsername);
        }
        if (typingHandler != null) {
            typingHandler.sendEmptyMessage(MSG_TYPING_END);
        }
        unregisterBroadcastReceiver();
        unsubscribe();
        MsgDeleNetUtil.cleanMsgFire(toChatUsername, chatType, conversation);
    }

    /**
     * Finishes only when inputMenu.onBackPressed returns true; otherwise the press stays with the
     * input menu. Leaving a group also clears its @ state, and leaving a room leaves it on the
     * server.
     */
    public void onBackPressed() {
        if (inputMenu.onBackPressed()) {
            getActivity().finish();
            if (chatType == 2) {
                EaseAtMessageHelper.get().removeAtMeGroup(toChatUsername);
                EaseAtMessageHelper.get().cleanToAtUserList();
            }
            if (chatType == 3) {
                EMClient.getInstance().chatroomManager().leaveChatRoom(toChatUsername);
            }
        }
    }

    /**
     * Banner for a room removal with a non-zero reason, bound in initView.
     */
    private View kickedForOfflineLayout;

    /**
     * Shows a blocking progress dialog and joins the room. On failure it dismisses the dialog and
     * finishes the activity. The offline banner runs this too, so a second success rebuilds the
     * lists.
     */
    protected void onChatRoomViewCreation() {
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", "Joining......");
        EMClient.getInstance().chatroomManager().joinChatRoom(toChatUsername, new EMValueCallBack<EMChatRoom>() {

            @Override
            public void onSuccess(final EMChatRoom value) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The id check drops a late result for another room, and isFinishing
                            // skips work for a closing activity. Only inside this branch are the
                            // dialog dismissed and the lists built.
                            if (!getActivity().isFinishing() && toChatUsername.equals(value.getId())) {
                                pd.dismiss();
                                EMChatRoom room = EMClient.getInstance().chatroomManager().getChatRoom(toChatUsername);
                                if (room != null) {
                                    titleBar.setTitle(room.getName());
                                    EMLog.d(TAG, "join room success : " + room.getName());
                                } else {
                                    titleBar.setTitle(toChatUsername);
                                }
                                onConversationInit();
                                onMessageListInit();
                                oninitnew();
                                kickedForOfflineLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

            // Any join error closes the screen, since a room chat cannot run without membership.
            @Override
            public void onError(final int error, String errorMsg) {
                EMLog.d(TAG, "join room failure : " + error);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                        }
                    });
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Reacts to events for the open room only. Destruction of the room, or removal with reason 0,
     * finishes the activity; other removal reasons show the offline banner. Member join and exit
     * post empty runnables.
     */
    class ChatRoomListener extends EaseChatRoomListener {

        @Override
        public void onChatRoomDestroyed(String roomId, String roomName) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (roomId.equals(toChatUsername)) {
                            showToastR(R.string.the_current_chat_room_destroyed);
                            Activity activity = getActivity();
                            if (activity != null && !activity.isFinishing()) {
                                activity.finish();
                            }
                        }

                    }
                });
            }
        }

        @Override
        public void onRemovedFromChatRoom(int reason, final String roomId, final String roomName, final String participant) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reason 0 ends the screen. Any other reason keeps it open with the
                        // banner, so the user can rejoin by tapping it.
                        if (roomId.equals(toChatUsername)) {
                            // 0: kicked out of the room
                            if (reason == 0) {
                                showToastR(R.string.quiting_the_chat_room);
                                Activity activity = getActivity();
                                if (activity != null && !activity.isFinishing()) {
                                    activity.finish();
                                }
                            } else {
                                showToast("离线");
                                kickedForOfflineLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }

        /**
         * Posts an empty runnable for the open room only, so a member joining changes nothing on
         * screen.
         */
        @Override
        public void onMemberJoined(String roomId, String participant) {
            if (roomId.equals(toChatUsername)) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }
        }

        @Override
        public void onMemberExited(String roomId, String roomName, String participant) {
            if (roomId.equals(toChatUsername)) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

            }
        }

    }

    /**
     * For each message it works out the conversation: the target id for group and room messages,
     * the sender for single chat. Independently, any message not from the user vibrates and plays
     * a tone unless no-disturb is set. Finally the cached group focus list decides whether the top
     * panel shows.
     */
    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            String username = null;
            // 群组消息
            if (message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom) {
                username = message.getTo();
            } else {
                // 单聊消息
                username = message.getFrom();
            }

            // if the message is for current conversation
            if (username.equals(toChatUsername) || message.getTo().equals(toChatUsername) || message.conversationId().equals(toChatUsername)) {
                // The whole batch is passed for each matching message, then the message is marked
                // read and the helper is told.
                messageList.receivedMessage(messages);
                if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                    message_list_top.refresh();
                }
                // 阅读回调
                conversation.markMessageAsRead(message.getMsgId());
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMyMessage();
                }

            }
            // 系统声音加震动
            if (!message.getFrom().equals(mineName)) {
                // 设置是否为屏蔽状态
                boolean isOpen;
                // No-disturb is keyed by group id with type 2 for groups and by sender with type 1
                // otherwise, which mirrors the chatType values.
                if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                    isOpen = NoDisturbChatManager.getIsNoDisturb(message.getTo(), 2);
                } else {
                    isOpen = NoDisturbChatManager.getIsNoDisturb(message.getFrom(), 1);
                }
                if (!isOpen) {
                    EaseUI.getInstance().getNotifier().vibrateAndPlayTone(message);
                }
            }

        }
        // 获取更新群组信息
        try {
            // A null focus list hides the top panel, while a present one is checked against loaded
            // messages in onFocusListInit.
            GroupWebBean.DataBean bean = GroupCacheUtil.I().getGroupAdminBean();
            if (bean != null) {
                if (bean.getFocusList() != null) {
                    onFocusListInit(bean.getFocusList());
                } else {
                    fr_msg_top.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on typing actions from toChatUsername. Begin sets the title to the typing notice.
     * End restores a name from UserCacheManager: the group nickname, or the user nickname, then
     * groupidname, then blank.
     */
    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        for (final EMMessage msg : messages) {
            final EMCmdMessageBody body = (EMCmdMessageBody) msg.getBody();
            EMLog.i(TAG, "Receive cmd message: " + body.action() + " - " + body.isDeliverOnlineOnly());
            // A detached fragment returns at the first message, which skips the rest of the batch.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ACTION_TYPING_BEGIN.equals(body.action()) && msg.getFrom().equals(toChatUsername)) {
                        if (chatType == 2) {
                            // 群聊
                            titleBar.setTitle(getString(R.string.alert_during_typing));
                        } else {
                            // 单聊
                            titleBar.setTitle(getString(R.string.alert_during_typing));
                        }
                    } else if (ACTION_TYPING_END.equals(body.action()) && msg.getFrom().equals(toChatUsername)) {
                        if (chatType == 2) {
                            // 群聊
                            try {

                                GroupCacheInfo groupCacheInfo = UserCacheManager.getGroup(toChatUsername);
                                if (groupCacheInfo != null) {
                                    if (!TextUtils.isEmpty(groupCacheInfo.getNickName())) {
                                        titleBar.setTitle(groupCacheInfo.getNickName());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 单聊
                            try {
                                UserCacheInfo userCacheInfo = UserCacheManager.get(toChatUsername);
                                if (userCacheInfo != null) {
                                    titleBar.setTitle(userCacheInfo.getNickName());
                                } else if (!TextUtils.isEmpty(groupidname)) {
                                    titleBar.setTitle(groupidname);
                                } else {
                                    // 默认不显示
                                    titleBar.setTitle("");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * The status callbacks that follow refresh only after isMessageListInited is set. Read and
     * delivered receipts update the affected rows, while recalls do a full refresh.
     */
    @Override
    public void onMessageRead(List<EMMessage> messages) {
        if (isMessageListInited) {
            message_list_top.refresh();
            messageList.updateMessage(messages);
        }
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
        if (isMessageListInited) {
            message_list_top.refresh();
            messageList.updateMessage(messages);
        }
    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
        if (isMessageListInited) {
            messageList.refresh();
            message_list_top.refresh();
        }
    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object change) {
        if (isMessageListInited) {
            message_list_top.refresh();
            messageList.updateMessage(emMessage);
        }
    }

    /**
     * Can be called before initView has bound messageList. It then retries every 100 ms on handler
     * until the list exists, and onPause clearing handler stops the retries.
     */
    public void loadDataComplete() {
        if (messageList != null) {
            messageList.loadDataComplete();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadDataComplete();
                }
            }, 100);
        }
    }

    /**
     * Pass-through to the main list, with no readiness check.
     */
    public void refreshPartial() {
        messageList.refreshPartial();
    }

    /**
     * Both callbacks act only for this group. Being removed deletes the cached group and finishes
     * every group activity through AppManager. Destruction shows a toast and finishes the notice,
     * details, chat and member screens.
     */
    class GroupListener extends EaseGroupListener {

        @Override
        public void onUserRemoved(String groupId, String groupName) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (toChatUsername.equals(groupId)) {
                            // 删除群聊缓存
                            UserCacheManager.getDeleGroup(toChatUsername);
                            // 关闭群聊相关页面
                            AppManager.getAppManager().finishGroupAllActivity();
                            Activity activity = getActivity();
                            if (activity != null && !activity.isFinishing()) {
                                activity.finish();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onGroupDestroyed(String groupId, String groupName) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (toChatUsername.equals(groupId)) {
                            showToastR(R.string.the_current_group_destroyed);
                            // 关闭群聊相关页面
                            AppManager.getAppManager().finishActivity(GroupNoticeActivity.class);
                            AppManager.getAppManager().finishActivity(GroupDetailsXActivity.class);
                            AppManager.getAppManager().finishActivity(ChatActivity.class);
                            AppManager.getAppManager().finishActivity(GroupMemberActivity.class);
                            Activity activity = getActivity();
                            if (activity != null && !activity.isFinishing()) {
                                activity.finish();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Records an @ target by user id, for group chats only, in both GroupCacheUtil and
     * EaseAtMessageHelper. The user mentioning themselves is ignored, and nothing is typed into
     * the input box.
     */
    protected void inputAtUsername(String username, String userid) {
        if (EMClient.getInstance().getCurrentUser().equals(username)) {
            return;
        }

        if (chatType == 2 && !TextUtils.isEmpty(userid)) {
            GroupCacheUtil.I().addAtUser(userid);
            EaseAtMessageHelper.get().addAtUser(userid);
        }
    }

    protected void inputAtUsername(String username, boolean autoAddAtSymbol) {
        if (EMClient.getInstance().getCurrentUser().equals(username)) {
            return;
        }
        if (chatType == 2) {
            EaseAtMessageHelper.get().addAtUser(username);
            if (autoAddAtSymbol) {
                String uNickname = GroupCacheUtil.I().getGroupUserAtInfo(toChatUsername, username);
                if (!TextUtils.isEmpty(uNickname)) {
                    inputMenu.getPrimaryMenu().getEditText().append("@" + uNickname + " ");
                }
            }
        }
    }

    /**
     * Shortcut that always types the @ name.
     */
    protected void inputAtUsername(String username) {
        inputAtUsername(username, true);
    }

    /**
     * The flag tells Constant.sendMessageToIos whether this is a group. sendMessage calls this for
     * every message it sends.
     */
    private void setAttribute(EMMessage emMessage) {
        Constant.sendMessageToIos(emMessage, toChatUsername,chatType == 2);
    }
    /**
     * @param content message content
     */
    protected void sendTextMessage(String content) {
        // Text that GroupCacheUtil recognises as holding an @ id or an admin @-all goes to
        // sendAtMessage untrimmed. Other text is trimmed, and blank text is dropped.
        if (GroupCacheUtil.I().getGroupAtID(content) || GroupCacheUtil.I().getGroupAdminBean(content)) {
            sendAtMessage(content);
        } else {
            try {
                content = content.trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(content)) {
                // The body is encrypted with AesUtils before the SDK message is built, so readers
                // decrypt with decryptI, as forwardMessage and the top-list summary do.
                content = AesUtils.I().encryptI(content);
                EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
                // 设置消息扩展属性
                setAttribute(message);
                sendMessage(message);
            }
        }
    }

    /**
     * Group only. The text is encrypted but not trimmed.
     */
    private void sendAtMessage(String content) {
        if (chatType != 2) {
            EMLog.e(TAG, "only support group chat message");
            return;
        }
        String contentJM = AesUtils.I().encryptI(content);
        EMMessage message = EMMessage.createTxtSendMessage(contentJM, toChatUsername);
        // em_at_list becomes ALL when the admin bean matches and the text contains @all. Otherwise
        // it holds the JSON array of ids that GroupCacheUtil extracts. Both lookups read the plain
        // text, not the encrypted body.
        if (GroupCacheUtil.I().getGroupAdminBean(content)
                && EaseAtMessageHelper.get().containsAtAll(content)) {
            message.setAttribute("em_at_list", "ALL");
        } else if (!TextUtils.isEmpty(content)) {
            List<String> atuserlist = GroupCacheUtil.I().getAtUsers(content);
            if (atuserlist != null) {
                message.setAttribute("em_at_list", EaseAtMessageHelper.get().atListToJsonArray(atuserlist));
            }
        }
        addMessageCallback(message);
        sendMessage(message);
    }

    /**
     * send big expression message
     */
    protected void sendBigExpressionMessage(String name, String identityCode) {
        // Built by EaseCommonUtils from the expression name and identity code. The status callback
        // updates the row on success and error.
        EMMessage message = EaseCommonUtils.createExpressionMessage(toChatUsername, name, identityCode);
        addMessageCallback(message);
        sendMessage(message);
    }

    /**
     * send big expression message
     */
    protected void sendBigExprXMessage(String name, String imgpath) {
        // Image-based expression identified by its path, used for typeImg 2 entries from the
        // expression cache.
        EMMessage message = EaseCommonUtils.createExprXMessage(toChatUsername, name, imgpath);
        addMessageCallback(message);
        sendMessage(message);
    }

    /**
     * send voice message
     */
    protected void sendVoiceMessage(String filePath, int length) {
        // Marked with a callType attribute of 2 before sending.
        EMMessage message = EMMessage.createVoiceSendMessage(filePath, length, toChatUsername);
        message.setAttribute("callType", 2);
        addMessageCallback(message);
        sendMessage(message);
    }

    /**
     * send image
     */
    protected void sendImageMessage(String imagePath) {
        // Sends a compressed image, not the original, with a progress callback. An exception while
        // building the message is logged, and no toast is shown.
        try {
            EMMessage message = EMMessage.createImageSendMessage(imagePath, false, toChatUsername);
            addMessageProgressCallback(message);
            sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected void sendLocationMessage(double latitude, double longitude, String locationAddress) {
        // Location messages get the plain status callback, with no progress updates.
        EMMessage message = EMMessage.createLocationSendMessage(latitude, longitude, locationAddress, toChatUsername);
        addMessageCallback(message);
        sendMessage(message);
    }

    /**
     * send video message
     */
    protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        // The "[:vedio]" attribute is set to 1, and progress updates track the upload.
        EMMessage message = EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, toChatUsername);
        message.setAttribute("[:vedio]", 1);
        addMessageProgressCallback(message);
        sendMessage(message);
    }

    /**
     * send file
     */
    protected void sendFileMessage(String filePath) {
        EMMessage message = EMMessage.createFileSendMessage(filePath, toChatUsername);
        addMessageProgressCallback(message);
        sendMessage(message);
    }

    /**
     * Updates the row on every progress tick as well as on success and error, which file uploads
     * need. addMessageCallback skips progress. Both tell the helper on success.
     */
    private void addMessageProgressCallback(final EMMessage message) {
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                messageList.updateMessage(message);
                chatFragmentHelper.onMyMessage();
            }

            @Override
            public void onError(int code, String error) {
                messageList.updateMessage(message);
            }

            @Override
            public void onProgress(int progress, String status) {
                messageList.updateMessage(message);
            }
        });
    }

    /**
     * Used for small messages that send without an upload, so progress needs no handling.
     */
    private void addMessageCallback(final EMMessage message) {
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                messageList.updateMessage(message);
                chatFragmentHelper.onMyMessage();
            }

            @Override
            public void onError(int code, String error) {
                messageList.updateMessage(message);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }


    /**
     * send message
     */
    protected void sendMessage(EMMessage message) {
        // Central send path. It returns on null, applies setAttribute, lets the helper add
        // attributes, tags the SDK chat type (single chat keeps the SDK default), adds em_apns_ext
        // with the push channel id and sends. Once the lists are initialised it appends the
        // message to messageList and reselects the top list's last row.
        if (message == null) {
            return;
        }
        setAttribute(message);
        if (chatType == 1) {
            FriendsCacheInfo friend = FriendsCacheManager.getFromCache(toChatUsername);
            System.out.println("send fire:" + (friend == null ? "null" : friend.getIs_yhjf()));
            // Single chat copies the friend's burn setting: is_yhjf 1 on the cached friend adds
            // isFired 1. No cached friend means no attribute.
            if (friend != null && friend.getIs_yhjf() == 1) {
                message.setAttribute("isFired", 1);
            }
        }
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        // 分辨是单聊还是群聊
        if (chatType == 2) {
            // Admins always send. A non-admin whose primary menu is in the muted state set by
            // setShield is stopped with a toast before anything reaches the SDK.
            if (GroupCacheUtil.I().isAdmin()) {

            } else {
                if (((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).isOpenGroup()) {
                    showToast("您已经被禁言了");
                    return;
                }
            }
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == 3) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        // Push extension carried with every message sent here. A JSON failure leaves the object
        // empty but still attached.
        JSONObject extObject = new JSONObject();
        try {
            extObject.put("em_oppo_push_channel_id", "kaixinliao_notification");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setAttribute("em_apns_ext", extObject);
        EMClient.getInstance().chatManager().sendMessage(message);

        // Before initialisation the SDK still sends; only the on-screen append is skipped.
        if (isMessageListInited) {
            messageList.sendMessage(message);
            message_list_top.refreshSelectLast();
        }
    }

    protected void sendPicByUri(Uri selectedImage) {
        // Resolves a content URI through the MediaStore DATA column. A null path, or the literal
        // text "null", shows the can't-find toast.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            if (picturePath == null || picturePath.equals("null")) {
                try {
                    Toast toast = Toast.makeText(getActivity(), R.string.cant_find_pictures, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            sendImageMessage(picturePath);
        } else {
            // With no cursor, the URI's path is treated as a file path, as for a file URI.
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                try {
                    Toast toast = Toast.makeText(getActivity(), R.string.cant_find_pictures, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            }
            sendImageMessage(file.getAbsolutePath());
        }

    }


    protected void sendFileByUri(Uri uri) {
        // EaseCompat.getPath resolves the URI. A null result returns silently, and a missing file
        // shows a toast.
        String filePath = null;
        // MediaStore (and general)
        filePath = EaseCompat.getPath(getActivity(), uri);
        EMLog.i(TAG, "sendFileByUri: " + filePath);
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            showToastR(R.string.File_does_not_exist);
            return;
        }
        //limit the size < 10M
        if (filePath.endsWith(".apk") || FileUtils.isApkFile(getActivity(), filePath)) {
            showToast("不支持apk文件发送");
        } else {
            // APK files are refused by extension or by FileUtils.isApkFile. Other files must be
            // under 10 * 1024 * 1024 = 10,485,760 bytes, so a file of exactly 10 MiB is rejected.
            if (file.length() < 10 * 1024 * 1024) {
                sendFileMessage(filePath);
            } else {
                showToast("文件不能超过10M");
            }
        }
    }

    /**
     * Requires external storage. VideoCameraActivity returns either a photo or a video, and
     * onActivityResult tells them apart by result code.
     */
    protected void selectPicFromCamera() {
        if (getActivity() != null) {
            if (!EaseCommonUtils.isSdcardExist()) {
                showToastR(R.string.sd_card_does_not_exist);
                return;
            }
            Intent intent = new Intent(getActivity(), VideoCameraActivity.class);
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }
    }

    protected void selectPicFromLocal() {
        // Opens the picker for any media type with single selection and compression. The result
        // arrives under request 188 and is split by media type in onActivityResult.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAll())// 全部.PictureMimeType.ofAll()、仅图片.ofImage()、仅视频.ofVideo()、仅音频.ofAudio()
                .isGif(true)
                .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(1)// 单选
                .isCamera(false)// 是否显示拍照按钮
                .compress(true)// 是否压缩
                .minimumCompressSize(20)// 小于20kb的图片不压缩
                .forResult(188);
    }

    /**
     * clear current group chat history or delete group
     */
    protected void emptyHistory() {
        // Clears the messages, blanks the top summary, refreshes both lists and re-enables paging
        // on both. It then posts event 2184 with the conversation id for other screens. Any
        // exception is only logged.
        try {
            if (conversation != null) {
                conversation.clearAllMessages();
            }
            if (tv_chatlist_username != null) {
                tv_chatlist_username.setText("");
            }
            if (tv_chatlist_msg != null) {
                tv_chatlist_msg.setText("");
            }
            messageList.refresh();
            message_list_top.refresh();
            // Paging restarts because the cleared conversation may again have older rows to load.
            haveMoreData = true;
            haveMoreDataNew = true;
            EventBusUtils.sendEvent(new EventBusMessage<String>(2184, conversation.conversationId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores the user's own id and opens nothing unless ToolsUtils.isChatFastClick returns true.
     * A cached friend opens UserProfileXActivity; anyone else opens UserDetaXActivity with 0.
     */
    protected void userProfile() {
        try {
            if (!toChatUsername.equals(mineName)) {
                FriendsCacheInfo cacheInfo = FriendsCacheManager.getFromCache(toChatUsername);
                if (ToolsUtils.isChatFastClick()) {
                    if (cacheInfo != null) {
                        UserProfileXActivity.lauch(getActivity(), toChatUsername);
                    } else {
                        UserDetaXActivity.lauch(getActivity(), toChatUsername, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups and rooms both hand the details screen to the helper. Single chat does nothing here.
     */
    protected void toGroupDetails() {
        if (chatType == 2) {
            if (chatFragmentHelper != null) {
                chatFragmentHelper.onEnterToChatDetails();
            }
        } else if (chatType == 3) {
            if (chatFragmentHelper != null) {
                chatFragmentHelper.onEnterToChatDetails();
            }
        }
    }

    /**
     * Acts only while the window's soft input mode is not STATE_HIDDEN and some view has focus,
     * since hiding needs that view's window token.
     */
    protected void hideKeyboard() {
        if ((getActivity().getWindow().getAttributes().softInputMode) != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    protected void forwardMessage(String forward_msg_id) {
        // Re-sends a stored message, looked up by id, into this conversation according to its
        // type. Text covers expressions, cards and plain text; images resend the local file; other
        // types send nothing. If the source was a chat room, that room is left afterwards.
        EMMessage forward_msg = EMClient.getInstance().chatManager().getMessage(forward_msg_id);
        EMMessage.Type type = forward_msg.getType();
        switch (type) {
            case TXT:
                // get the content and send it
                if (forward_msg.getBooleanAttribute("em_is_big_expression", false)) {
                    // 表情打开方式
                    boolean isImg = forward_msg.getBooleanAttribute("jpzim_is_big_expression", false);
                    // Image-based expressions carry their path in jpzim_big_expression_path.
                    // Built-in ones carry an em_expression_id instead.
                    if (isImg) {
                        sendBigExprXMessage(
                                ((EMTextMessageBody) forward_msg.getBody()).getMessage(),
                                forward_msg.getStringAttribute("jpzim_big_expression_path", null));
                        // 表情
                    } else {
                        sendBigExpressionMessage(
                                ((EMTextMessageBody) forward_msg.getBody()).getMessage(),
                                forward_msg.getStringAttribute("em_expression_id", null));
                    }
                } else if ("EMRectiveCardID".equals(forward_msg.getStringAttribute("type", ""))) {
                    // Cards are rebuilt attribute by attribute and sent straight through the SDK
                    // instead of sendMessage, so the mute check, em_apns_ext and the list append
                    // in sendMessage do not apply. In single chat isFired copies the friend's
                    // is_yhjf, or 0 with no cached friend.
                    EMMessage cardMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
                    EMTextMessageBody cardBody = new EMTextMessageBody("[名片]");
                    cardMessage.addBody(cardBody);
                    cardMessage.setAttribute("type", "EMRectiveCardID");
                    cardMessage.setAttribute("EMRectiveCardID", forward_msg.getStringAttribute("EMRectiveCardID", ""));
                    cardMessage.setAttribute("sendCardID", forward_msg.getStringAttribute("sendCardID", ""));
                    cardMessage.setAttribute("usernum", forward_msg.getStringAttribute("usernum", ""));
                    cardMessage.setAttribute("userhead", forward_msg.getStringAttribute("userhead", ""));
                    cardMessage.setAttribute("username", forward_msg.getStringAttribute("username", ""));
                    if (chatType == 1) {
                        FriendsCacheInfo friend = FriendsCacheManager.getFromCache(toChatUsername);
                        System.out.println("send fire:" + (friend == null ? "null" : friend.getIs_yhjf()));
                        cardMessage.setAttribute("isFired", friend != null ? friend.getIs_yhjf() : 0);
                    }
                    cardMessage.setTo(toChatUsername);
                    setAttribute(cardMessage);
                    EMClient.getInstance().chatManager().sendMessage(cardMessage);
                } else {
                    // The stored body is ciphertext, so it is decrypted first. sendTextMessage
                    // encrypts it again.
                    String content = ((EMTextMessageBody) forward_msg.getBody()).getMessage();
                    if (!TextUtils.isEmpty(content)) {
                        content = AesUtils.I().decryptI(content);
                    }
                    sendTextMessage(content);
                }
                break;

            case IMAGE:
                // send image
                String filePath = ((EMImageMessageBody) forward_msg.getBody()).getLocalUrl();
                // A missing large local file falls back to the thumbnail path. A null local URL
                // sends nothing.
                if (filePath != null) {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        // 不存在大图发送缩略图
                        filePath = ((EMImageMessageBody) forward_msg.getBody()).thumbnailLocalPath();
                    }
                    sendImageMessage(filePath);
                }
                break;
            default:

                break;
        }

        // Checked after any type, including types that sent nothing.
        if (forward_msg.getChatType() == EMMessage.ChatType.ChatRoom) {
            EMClient.getInstance().chatroomManager().leaveChatRoom(forward_msg.getTo());
        }
    }

    /**
     * Must be set before setUpView builds the lists for the custom row provider to apply. Other
     * helper calls read the field when each event happens.
     */
    public void setChatFragmentHelper(BaseChatXFragmentHelper helper) {
        chatFragmentHelper = helper;
    }

    /**
     * Empty text is skipped. Exceptions such as a detached fragment with no context are logged.
     */
    protected void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            try {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resource-id variant with the same catch.
     */
    protected void showToastR(@StringRes int resId) {
        try {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Compresses one image with Luban into newimgurl. ignoreBy(100) sets the size threshold below
     * which files are not compressed, and the filter excludes GIFs and empty paths. onCompleted
     * receives the output path, and onError covers a null file or a compression error; the caller
     * then sends the original.
     */
    private void imgYs(final String imgurl, final String newimgurl, final OnCallback onCallback) {
        List<String> stringList = new ArrayList<>();
        stringList.add(imgurl);
        Luban.with(getActivity())
                .load(stringList)
                .ignoreBy(100)
                .setTargetDir(newimgurl)
                .filter(new CompressionPredicate() {
                    // GIFs are kept out so animation survives.
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        LogUtils.e(TAG, "图片开启");
                    }

                    @Override
                    public void onSuccess(File file) {
                        if (onCallback != null) {
                            if (file != null) {
                                onCallback.onCompleted(file.getAbsolutePath());
                            } else {
                                onCallback.onError();
                            }
                        }
                        LogUtils.e(TAG, "图片" + file.getAbsolutePath());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(TAG, "图片压缩失败");
                        if (onCallback != null) {
                            onCallback.onError();
                        }
                    }
                })
                .launch();
    }

    /**
     * Two-way result for imgYs and setShield. For setShield, onCompleted means the rate limit just
     * tripped and onError means the user may send.
     */
    private interface OnCallback {
        void onCompleted(String imgurl);

        void onError();
    }

    /**
     * Single loading dialog shared by compressVideo and the background request.
     */
    private SPLoadingDialog mLoadingDialog = null;

    /**
     * Replaces any showing dialog with a new one. Nothing shows while the activity is finishing,
     * and exceptions are swallowed.
     */
    public void showLogdingDialog(String title) {
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }

            if (mLoadingDialog == null && !getActivity().isFinishing()) {
                mLoadingDialog = new SPLoadingDialog(getActivity(), title);
                mLoadingDialog.setCanceledOnTouchOutside(false);
                mLoadingDialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Safe to call with nothing showing. Exceptions from a detached window are swallowed.
     */
    public void dismissLogdingDialog() {
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs on ThreadTool's worker and scans the conversation's in-memory messages for any sender
     * in the focus list. It shows the top panel with those focus beans and jumps it to the last
     * row, or hides it when nothing matches. No messages, or a null focus list, leave the panel as
     * it is. synchronized covers only queuing the task, not the scan.
     */
    protected synchronized void onFocusListInit(final List<GroupWebBean.FocusBean> focusBeans) {
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                if (conversation != null) {
                    try {
                        boolean isMsg = false;
                        List<EMMessage> emMessageList = conversation.getAllMessages();
                        if (emMessageList == null || emMessageList.size() <= 0) {
                            return;
                        }
                        if (message_list_top == null || fr_msg_top == null) {
                            return;
                        }
                        if (focusBeans == null) {
                            return;
                        }
                        // An empty focus list means nobody is followed, so the panel hides.
                        if (focusBeans.size() == 0) {
                            // hide
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fr_msg_top.setVisibility(View.GONE);
                                    }
                                });
                            }
                            return;
                        }

                        // Both loops break at the first match, so the cost is at most messages
                        // times focus beans.
                        for (EMMessage emMessage : emMessageList) {
                            for (GroupWebBean.FocusBean focusBean : focusBeans) {
                                if (emMessage.getFrom().equals(focusBean.getTarget_user_id())) {
                                    isMsg = true;
                                    break;
                                }
                            }
                            if (isMsg) {
                                break;
                            }
                        }
                        if (isMsg) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fr_msg_top.setVisibility(View.VISIBLE);
                                        message_list_top.setFocusBeans(focusBeans);
                                        message_list_top.refreshSelectLast();
                                    }
                                });
                            }
                        } else {
                            // 不包含 hide
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fr_msg_top.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sets up the top list with the same touch handling as the main list. It needs the chat type,
     * id and helper in place, so both setUpView and the room join run it after onMessageListInit.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void oninitnew() {
        message_list_top.init(toChatUsername, chatType,
                chatFragmentHelper != null ? chatFragmentHelper.onSetCustomChatRowProvider() : null);
        setTopListItemClickListener();

        message_list_top.getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                inputMenu.hideExtendMenuContainer();
                return false;
            }
        });
        // Starts collapsed, with the one-line summary shown in place of the list.
        message_list_top.setVisibility(View.GONE);
        line_chatlist_msg.setVisibility(View.VISIBLE);
        // Toggles between the expanded list and the summary line, swapping the arrow icon.
        // Expanding also refreshes the list.
        iv_chatlist_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message_list_top.getVisibility() == View.GONE) {
                    message_list_top.setVisibility(View.VISIBLE);
                    line_chatlist_msg.setVisibility(View.GONE);
                    iv_chatlist_msg.setImageResource(R.mipmap.shangs);
                    if (message_list_top != null) {
                        message_list_top.refresh();
                    }
                } else {
                    message_list_top.setVisibility(View.GONE);
                    line_chatlist_msg.setVisibility(View.VISIBLE);
                    iv_chatlist_msg.setImageResource(R.mipmap.xias);
                }
            }
        });

        // Builds the summary line from the latest focused message. The digest is decrypted first.
        // A null message clears the summary and hides the whole panel.
        message_list_top.setChatMsgLastListener(new ChatMessageAdapter.OnChatMsgLastListener() {
            @Override
            public void onClick(final EMMessage lastMessage) {
                try {
                    if (lastMessage != null) {
                        // 消息的内容
                        String text = EaseCommonUtils.getMessageDigest(lastMessage, getActivity());
                        lastMessage.getBody();
                        text = AesUtils.I().decryptI(text);


                        final StringBuffer stringBuffer = new StringBuffer();
                        // Unless the text is empty or one of the media placeholders, every
                        // bracketed run of two or three characters becomes the expression
                        // placeholder: "hi[abc]" turns into "hi" followed by that placeholder.
                        if (!text.equals("[位置]") && !text.equals("[图片]") && !text.equals("[视频]") && !text.equals("[文件]") && !text.equals("[语音]") && !TextUtils.isEmpty(text)) {
                            text = text.replaceAll("\\[.{2,3}\\]", "[表情]");
                        }
                        final String content = text;
                        ThreadTool.I().executeSafe(new Runnable() {
                            @Override
                            public void run() {
                                // The sender's group name is looked up off the UI thread, then
                                // prefixed to the summary on the UI thread when it is present.
                                final String groupName = GroupCacheUtil.I().getGroupName(toChatUsername, lastMessage.getFrom());
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!TextUtils.isEmpty(groupName)) {
                                                stringBuffer.append("[关注] " + groupName + " : ");
                                            }
                                            if (!TextUtils.isEmpty(content)) {
                                                stringBuffer.append(content);
                                            }
                                            tv_chatlist_username.setText(stringBuffer);
                                        }
                                    });
                                }
                            }
                        });

                    } else {
                        if (tv_chatlist_username != null) {
                            tv_chatlist_username.setText("");
                        }
                        if (fr_msg_top != null) {
                            fr_msg_top.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        setNewRefreshLayoutListener();
    }

    private void setTopListItemClickListener() {
        message_list_top.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {

            @Override
            public void onUserAvatarClick(EMMessage username) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarTopClick(username);
                }
            }

            // Resend is consumed without action in the top list.
            @Override
            public boolean onResendClick(final EMMessage message) {
                EMLog.i(TAG, "onResendClick");
                return true;
            }

            @Override
            public void onUserAvatarLongClick(String username) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarLongTopClick(username);
                }
            }

            @Override
            public void onBubbleLongClick(EMMessage message, View view) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleLongTopClick(message);
                }
            }

            @Override
            public boolean onBubbleClick(EMMessage message) {
                if (chatFragmentHelper == null) {
                    return false;
                }
                return chatFragmentHelper.onMessageBubbleTopClick(message);
            }

            @Override
            public void onMessageInProgress(final EMMessage message) {
            }

        });
    }

    /**
     * Same 600 ms delay as the main list, and the same cancellation by onPause through handler.
     */
    private void setNewRefreshLayoutListener() {
        swipeRefreshLayoutnew.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isRoaming) {
                                loadMoreLocalMsgNew();
                            } else {
                                loadMoreRoamingMsgNew();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 600);
            }
        });
    }

    /**
     * Like loadMoreLocalMessage, but for the top list, with its own flags and an extra requirement
     * that isloadingNew is false. Messages load into the shared conversation for every chat type.
     */
    private void loadMoreLocalMsgNew() {
        if (listViewnew.getFirstVisiblePosition() == 0 && !isloadingNew && haveMoreDataNew) {
            List<EMMessage> list;
            try {
                list = conversation.loadMoreMsgFromDB(conversation.getAllMessages().size() == 0 ? "" : conversation.getAllMessages().get(0).getMsgId(), pagesize);
            } catch (Exception e1) {
                swipeRefreshLayoutnew.setRefreshing(false);
                return;
            }
            if (list != null && list.size() > 0) {
                // Same short-page rule: fewer than pagesize rows sets haveMoreDataNew false.
                if (list.size() != pagesize) {
                    haveMoreDataNew = false;
                }
                // Only groups clean deletions, seek the top list to the boundary and refresh the
                // main list.
                if (chatType == 2) {
                    // 这里更新新表
                    MsgDeleNetUtil.cleanMsgGroup(chatType, msgDeleCacheInfos, conversation);
                    message_list_top.refreshSeekTo(list.size() - 1);
                    messageList.refresh();
                }
            } else {
                haveMoreDataNew = false;
            }
            isloadingNew = false;
        } else {
            showToastR(R.string.no_more_messages);
        }
        swipeRefreshLayoutnew.setRefreshing(false);
    }


    /**
     * Runs on fetchQueue. The finally block posts loadMoreLocalMsgNew to read the fetched rows.
     */
    private void loadMoreRoamingMsgNew() {
        if (!haveMoreDataNew) {
            showToastR(R.string.no_more_messages);
            swipeRefreshLayoutnew.setRefreshing(false);
            return;
        }
        if (fetchQueue != null) {
            fetchQueue.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (conversation != null) {
                            List<EMMessage> messageList = conversation.getAllMessages();
                            // With fewer than two messages in memory it fetches the newest page
                            // (empty start id); otherwise it fetches the page before the oldest
                            // message. A null message list takes the else branch with an empty
                            // start id.
                            if (messageList != null && messageList.size() < 2) {
                                EMClient.getInstance().chatManager().fetchHistoryMessages(
                                        toChatUsername, EaseCommonUtils.getConversationType(chatType), pagesize,
                                        "");
                            } else {
                                EMClient.getInstance().chatManager().fetchHistoryMessages(
                                        toChatUsername, EaseCommonUtils.getConversationType(chatType), pagesize,
                                        (messageList != null && messageList.size() > 0) ? messageList.get(0).getMsgId() : "");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadMoreLocalMsgNew();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * The button appears only when the list has more than 10 rows and is not at the bottom;
     * shorter lists always hide it. Example: 25 rows scrolled up show it, while 8 rows hide it.
     */
    private void setDragFloatButtonVisibility(boolean isBottom) {
        if (scrollBottomView != null && messageList.getListView().getCount() > 10) {
            scrollBottomView.setVisibility(isBottom ? View.GONE : View.VISIBLE);
        } else {
            scrollBottomView.setVisibility(View.GONE);
        }
    }

    /**
     * The helper decides first, and a true return means it handled the item. Otherwise ids 1, 2
     * and 3 open the picker, the map screen under REQUEST_CODE_MAP, and the camera.
     */
    class MyItemClickListener implements EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {

        @Override
        public void onClick(int itemId, View view) {
            if (chatFragmentHelper != null) {
                if (chatFragmentHelper.onExtendMenuItemClick(itemId, view)) {
                    return;
                }
            }

            try {
                // A muted user, marked by setShield, gets the menu closed and a toast instead of a
                // picker.
                if (((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).isOpenGroup()) {
                    if (inputMenu != null) {
                        inputMenu.hideExtendMenuContainer();
                    }
                    showToast("您现在被禁言了");
                } else {
                    switch (itemId) {
                        case 1: // 选择本地图片
                            selectPicFromLocal();
                            break;
                        case 2: //map
                            startActivityForResult(new Intent(getActivity(), BaiduMapXActivity.class), REQUEST_CODE_MAP);
                            break;
                        case 3: //take pic
                            selectPicFromCamera();
                            break;

                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches on request code: the camera, the picked local image, the ding message, 188 for
     * the media picker and 6661 for the add-expression screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CAMERA: //拍照返回页面
                // Photo: the path extra is sent as an image. The extend menu closes in either
                // case.
                if (resultCode == REQUEST_CAMERARETURNONE) {
                    if (data != null) {
                        String path = data.getStringExtra("path");
                        sendImageMessage(path);
                    }
                    if (inputMenu != null) {
                        inputMenu.hideExtendMenuContainer();
                    }
                } else if (resultCode == REQUEST_CAMERARETURNTWO) {
                    // Video: the duration comes from the time extra and is 0 when the extra is
                    // absent or not a number. The size is read from the video file.
                    if (data != null) {
                        String path = data.getStringExtra("path");
                        data.getStringExtra("image");
                        String time = data.getStringExtra("time");
                        int duration = 0;
                        try {
                            duration = Integer.parseInt(time);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String videoPath = path;
                        // A new thvideo file named by the current milliseconds in the SDK image
                        // folder holds the thumbnail, so each send gets its own file.
                        File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                        long size = 0;
                        try {
                            File file1 = new File(videoPath);
                            size = file1.length();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 限制添加
                        if (size < 10 * 1024 * 1024) {
                            // Only videos under 10 MiB are sent. The thumbnail is written as JPEG
                            // and the stream closed in finally before sending, and any failure
                            // deletes the thumbnail file.
                            FileOutputStream fos;
                            try {
                                fos = new FileOutputStream(file);
                                try {
                                    Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 2);
                                    ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                } finally {
                                    fos.close();
                                }
                                sendVideoMessage(videoPath, file.getAbsolutePath(), duration);
                            } catch (Exception e) {
                                file.delete();
                                e.printStackTrace();
                            }
                        } else {
                            showToast("视频不能超过10M");
                        }
                    }
                    if (inputMenu != null) {
                        inputMenu.hideExtendMenuContainer();
                    }
                }
                break;
            case REQUEST_CODE_LOCAL: //发送本地图片
                if (resultCode == Activity.RESULT_OK) {
                    // Resolves the picked URI to a path and compresses it into getPath(). The
                    // compressed file is sent, or the original path if compression fails.
                    final String isImgPath = RealPathFromUriUtils.getRealPathFromUri(getActivity(), data.getData());
                    try {
                        imgYs(isImgPath, getPath(), new OnCallback() {
                            @Override
                            public void onCompleted(String imgurl) {
                                sendImageMessage(imgurl);
                            }

                            @Override
                            public void onError() {
                                sendImageMessage(isImgPath);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // 发送钉消息
            case REQUEST_CODE_DING_MSG:
                // Sent through sendMessage, which applies setAttribute, so
                // Constant.sendMessageToIos runs on it twice.
                if (resultCode == Activity.RESULT_OK) {
                    String msgContent = data.getStringExtra("msg");
                    EMLog.i(TAG, "To send the ding-type msg, content: " + msgContent);
                    EMMessage dingMsg = EaseDingMessageHelper.get().createDingMessage(toChatUsername, msgContent);
                    Constant.sendMessageToIos(dingMsg, toChatUsername, chatType == 2);
                    sendMessage(dingMsg);
                }
                break;
            case 188:
                try {
                    // Only the first selected item is used, and the picker's type decides the
                    // branch.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        LocalMedia localMedia = selectList.get(0);
                        String pictureType = localMedia.getPictureType();
                        int mediaType = PictureMimeType.isPictureType(pictureType);
                        switch (mediaType) {
                            case 1:
                                // 照片
                                boolean sendOriginalImage = false;
                                // Uses the compressed path when the picker made one. Otherwise it
                                // falls back to the original path and flags the message as an
                                // original image.
                                String isImgPath = localMedia.getCompressPath();
                                if (TextUtils.isEmpty(isImgPath)) {
                                    isImgPath = localMedia.getPath();
                                    sendOriginalImage = true;
                                }
                                try {
                                    File file = new File(isImgPath);
                                    // Over 10 MiB returns with a toast, while exactly 10 MiB
                                    // passes here. The return leaves onActivityResult without
                                    // closing the extend menu.
                                    if (file.length() > 10 * 1024 * 1024) {
                                        showToast("文件不能超过10M");
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Built directly rather than through sendImageMessage so the
                                    // original-image flag can be passed.
                                    EMMessage message = EMMessage.createImageSendMessage(isImgPath, sendOriginalImage, toChatUsername);
                                    setAttribute(message);
                                    addMessageProgressCallback(message);
                                    sendMessage(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (inputMenu != null) {
                                    inputMenu.hideExtendMenuContainer();
                                }
                                break;
                            case 2:
                                int duration = 0;
                                try {
                                    duration = (int) localMedia.getDuration();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Up to 11 * 1000 = 11,000 ms is allowed: an 11.0 s clip passes
                                // and 11.5 s is refused with a toast.
                                if (duration <= 11 * 1000) {
                                    String videoPath = localMedia.getPath();
                                    File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                                    FileOutputStream fos;
                                    try {
                                        fos = new FileOutputStream(file);
                                        try {
                                            Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 2);
                                            ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                        } finally {
                                            fos.close();
                                        }
                                        // The thumbnail path and duration travel with the clip
                                        // into compressVideo, which sends it once compressed.
                                        compressVideo(videoPath, file.getAbsolutePath(), duration);
                                    } catch (Exception e) {
                                        file.delete();
                                        e.printStackTrace();
                                    }
                                } else {
                                    showToast("只能发11秒以内视频!");
                                }
                                break;
                            case 3:
                                // 音频
                                String filePath = localMedia.getPath();
                                // Audio is sent as a file under the same 10 MiB limit. A missing
                                // file returns with a toast.
                                EMLog.i(TAG, "sendFileByUri: " + filePath);
                                if (filePath != null) {
                                    File file = new File(filePath);
                                    if (!file.exists()) {
                                        showToastR(R.string.File_does_not_exist);
                                        return;
                                    }
                                    // 限制添加
                                    if (file.length() < 10 * 1024 * 1024) {
                                        sendFileMessage(filePath);
                                    } else {
                                        showToast("文件不能超过10M");
                                    }
                                }
                                break;
                        }
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Returning from AddExpressionActivity rebuilds the expression group so new
            // expressions show at once.
            case 6661:
                // 添加新表情
                upDataEmjicons();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the custom expression group. With no existing group, it creates one holding the add
     * button followed by the cached expressions.
     */
    public void upDataEmjicons() {
        EaseEmojiconGroupEntity entity = ((EmojiconXMenu) inputMenu.getEmojiconMenu()).getEmojiconGroup();
        if (entity != null) {
            List<EaseEmojicon> easeEmojicons = entity.getEmojiconList();
            int oldnum = easeEmojicons.size();
            List<EaseEmojicon> easeEmojicons1 = new ArrayList<>();
            // Index 0 is the add button. It is kept, and the rest are replaced by
            // ExprCacheManager's cache: an add button plus 5 old items gives oldnum 6, and with 8
            // cached the new list holds 9 and is passed with oldnum to addEmojiconGroup.
            easeEmojicons1.add(easeEmojicons.get(0));
            easeEmojicons1.addAll(addListEmojicon());
            entity.setEmojiconList(easeEmojicons1);
            ((EmojiconXMenu) inputMenu.getEmojiconMenu()).addEmojiconGroup(oldnum, entity);
        } else {
            // 加入默认的加号
            EaseEmojiconGroupEntity emojiconGroupEntity = new EaseEmojiconGroupEntity();
            List<EaseEmojicon> list = new ArrayList<>();
            // typeImg 1 makes the click handler open AddExpressionActivity instead of sending
            // anything.
            EaseEmojicon easeEmojicon = new EaseEmojicon(R.mipmap.ic_chat_customadd, null, EaseEmojicon.Type.BIG_EXPRESSION);
            easeEmojicon.setBigIcon(R.mipmap.ic_chat_customadd);
            easeEmojicon.setName("");
            easeEmojicon.setTypeImg(1);
            easeEmojicon.setIdentityCode("");
            easeEmojicon.setBigIconPath("");
            list.add(easeEmojicon);
            list.addAll(addListEmojicon());
            emojiconGroupEntity.setEmojiconList(list);
            emojiconGroupEntity.setIcon(R.mipmap.ic_chat_custom);
            emojiconGroupEntity.setType(EaseEmojicon.Type.BIG_EXPRESSION);
            ((EmojiconXMenu) inputMenu.getEmojiconMenu()).addEmojiconGroup(emojiconGroupEntity);
        }
    }

    /**
     * Each non-null cache entry becomes a big expression with typeImg 2. The click handler sends
     * those through sendBigExprXMessage using the big image URL, and the small URL becomes the
     * icon.
     */
    private List<EaseEmojicon> addListEmojicon() {
        List<EaseEmojicon> list = new ArrayList<>();
        List<ExprCacheInfo> exprCacheInfos = ExprCacheManager.getAll();
        if (exprCacheInfos != null && exprCacheInfos.size() > 0) {
            for (ExprCacheInfo exprCacheInfo : exprCacheInfos) {
                if (exprCacheInfo != null) {
                    EaseEmojicon easeEmojicon = new EaseEmojicon(0, null, EaseEmojicon.Type.BIG_EXPRESSION);
                    easeEmojicon.setName("");
                    easeEmojicon.setTypeImg(2);
                    easeEmojicon.setIdentityCode("");
                    easeEmojicon.setIconPath(exprCacheInfo.getImghttp());
                    easeEmojicon.setBigIconPath(exprCacheInfo.getImgbighttp());
                    list.add(easeEmojicon);
                }
            }
        }
        return list;
    }

    /**
     * 根据自己最近10条消息的发送间隔决定是否禁言
     */
    private void setShield(final OnCallback onCallback) {
        // Send-rate check for group non-admins. A null conversation reports onError at once, which
        // lets the send go ahead.
        if (conversation == null) {
            if (onCallback != null) {
                onCallback.onError();
            }
        } else {
            ThreadTool.I().executeSafe(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null start id loads from the newest message in the database, up to 100
                        // messages of all senders, on ThreadTool's worker.
                        List<EMMessage> msgs = conversation.loadMoreMsgFromDB(null, 100);
                        List<EMMessage> emMessageList = new ArrayList<>();
                        if (msgs != null && msgs.size() > 9) {
                            for (EMMessage emMessage : msgs) {
                                if (emMessage.getFrom().equals(mineName)) {
                                    emMessageList.add(emMessage);
                                }
                            }
                            // At least 10 of the loaded messages must be the user's own. Fewer
                            // only report onError on the UI thread.
                            if (emMessageList.size() > 9) {

                                final EMMessage message = emMessageList.get(emMessageList.size() - 1);
                                final EMMessage emend = emMessageList.get(emMessageList.size() - 10);
                                // 当前时间
                                long timeStamp = System.currentTimeMillis();
                                final Long ltime = timeStamp - emend.getMsgTime();
                                // Whole minutes between now and the message ten places from the
                                // end of the user's own list, by integer division: 45 s gives 0
                                // and 2 min gives 2.
                                final long num = ltime / (1000 * 60);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Zero means that message is less than a minute old.
                                        // onCompleted runs, and a non-admin's primary menu enters
                                        // the muted state that sendMessage and the extend menu
                                        // check. A nonzero count calls onError and setCloseGroup,
                                        // which lifts the muted state.
                                        if (num <= 0) {
                                            // 回调
                                            if (onCallback != null) {
                                                onCallback.onCompleted("");
                                            }
                                            // 设置打开还是关闭
                                            if (GroupCacheUtil.I().isAdmin()) {

                                            } else {
                                                if (inputMenu != null) {
                                                    inputMenu.hideExtendMenuContainer();
                                                }
                                                ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setOpenGroup();
                                            }
                                        } else {
                                            // 回调
                                            if (onCallback != null) {
                                                onCallback.onError();
                                            }
                                            ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setCloseGroup();
                                        }
                                    }
                                });
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (onCallback != null) {
                                            onCallback.onError();
                                        }
                                    }
                                });
                            }
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (onCallback != null) {
                                        onCallback.onError();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Holds the subscriptions from compressVideo so onDestroy can stop pending compression
     * callbacks.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Every Rx subscription tied to this screen should pass through here so unsubscribe covers it.
     */
    public void subscribe(Disposable disposable) {
        mDisposables.add(disposable);
    }

    /**
     * dispose cancels every held subscription and marks the container disposed. RxJava disposes
     * anything later added to a disposed CompositeDisposable at once, so work subscribed after
     * onDestroy is cancelled straight away.
     */
    public void unsubscribe() {
        if (mDisposables != null) {
            if (!mDisposables.isDisposed()) {
                mDisposables.dispose();
                mDisposables.clear();
            }
        }
    }

    /**
     * 压缩
     */
    private void compressVideo(final String srcPath, final String image, final int duration) {
        // Shows the loading dialog and compresses on a new thread into jpzim/compress under
        // external storage, keeping the source's own width and height. The output path is
        // delivered on the main thread.
        showLogdingDialog("视频压缩中,请稍后");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                // 压缩开始
                try {
                    // mkdir creates only the last folder level.
                    File appDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
                            + "jpzim" + File.separator
                            + "compress");
                    if (!appDir.exists()) {
                        appDir.mkdir();
                    }
                    int w = SiliCompressor.getLocalVideoW(srcPath);
                    int h = SiliCompressor.getLocalVideoH(srcPath);
                    LogUtils.e(TAG, "w:" + w + "~~~h:" + h);
                    String destDirPath = appDir.getAbsolutePath();
                    // The measured width and height are passed through unchanged, so only the
                    // encoding changes, not the frame size.
                    String compressedFilePath = SiliCompressor.with(getActivity().getApplicationContext()).compressVideo(srcPath, destDirPath, w, h, 900000);
                    emitter.onNext(compressedFilePath);
                } catch (Exception e) {
                    emitter.onError(e);
                }
                // After onError the emitter is already terminated, and RxJava ignores this
                // onComplete.
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    // Registering the Disposable here lets unsubscribe in onDestroy stop delivery
                    // to a destroyed screen.
                    @Override
                    public void onSubscribe(Disposable d) {
                        subscribe(d);
                    }

                    // Outputs under 10 MiB are sent with the thumbnail and duration from the
                    // picker; larger ones are refused with a toast. A compression exception goes
                    // to onError instead, which closes the dialog and shows a failure toast.
                    @Override
                    public void onNext(final String outputPath) {
                        dismissLogdingDialog();
                        try {
                            File file = new File(outputPath);
                            // 放行
                            if (file.length() < 10 * 1024 * 1024) {
                                // 消息添加
                                try {
                                    sendVideoMessage(outputPath, image, duration);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showToast("视频不能超过10M");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissLogdingDialog();
                        showToast("视频压缩失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

}
