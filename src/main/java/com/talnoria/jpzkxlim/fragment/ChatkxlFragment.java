package com.talnoria.jpzkxlim.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.Constant;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.ExprCacheManager;
import com.hyphenate.chatuidemo.cache.FriendsCacheInfo;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.cache.GroupCacheInfo;
import com.hyphenate.chatuidemo.cache.GroupWebBean;
import com.hyphenate.chatuidemo.cache.GusNCacheManager;
import com.hyphenate.chatuidemo.cache.UserCacheInfo;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.chatuidemo.cache.UserWebBean;
import com.hyphenate.chatuidemo.conference.ConferenceActivity;
import com.hyphenate.chatuidemo.conference.LiveActivity;
import com.hyphenate.chatuidemo.domain.RobotUser;
import com.hyphenate.chatuidemo.ui.ChatRoomDetailsActivity;
import com.hyphenate.chatuidemo.ui.ForwardMessageActivity;
import com.hyphenate.chatuidemo.ui.ImageGridActivity;
import com.hyphenate.chatuidemo.ui.VideoNewCallHXActivity;
import com.hyphenate.chatuidemo.ui.VoiceNewCallHXActivity;
import com.hyphenate.chatuidemo.widget.ChatRowConferenceInvitePresenter;
import com.hyphenate.chatuidemo.widget.ChatRowLivePresenter;
import com.hyphenate.chatuidemo.widget.EaseChatRecallPresenter;
import com.hyphenate.chatuidemo.widget.EaseChatRemoveUserPresenter;
import com.hyphenate.chatuidemo.widget.EaseChatVoiceCallPresenter;
import com.hyphenate.easeui.model.EaseDingMessageHelper;
import com.hyphenate.easeui.ui.EaseDingMsgSendActivity;
import com.hyphenate.easeui.utils.AesUtils;
import com.hyphenate.easeui.widget.EaseChatPrimaryMenu;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.EasyUtils;
import com.hyphenate.util.PathUtil;
import com.talnoria.jpzkxlim.ApiConstValue;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.MyApplication;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.activity.BaiduMapXActivity;
import com.talnoria.jpzkxlim.activity.GroupDetailsXActivity;
import com.talnoria.jpzkxlim.activity.GroupProfileXActivity;
import com.talnoria.jpzkxlim.activity.UserDetaXActivity;
import com.talnoria.jpzkxlim.activity.UserProfileXActivity;
import com.talnoria.jpzkxlim.bean.ExprBigBean;
import com.talnoria.jpzkxlim.bean.GroupUserBean;
import com.talnoria.jpzkxlim.bean.GroupUserListBean;
import com.talnoria.jpzkxlim.cache.ChatImageCacheUtil;
import com.talnoria.jpzkxlim.cache.GroupCacheUtil;
import com.talnoria.jpzkxlim.cache.OnLineTimeManager;
import com.talnoria.jpzkxlim.dialog.DeleMsgDialog;
import com.talnoria.jpzkxlim.dialog.DouDialog;
import com.talnoria.jpzkxlim.dialog.PublicDialog;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.EventBusMessage;
import com.talnoria.jpzkxlim.utils.EventBusUtils;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.MsgDeleNetUtil;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.SharedPreferencesUtils;
import com.talnoria.jpzkxlim.utils.ThreadTool;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.utils.ait.AitManager;
import com.talnoria.jpzkxlim.utils.ait.AitTextChangeListener;
import com.talnoria.jpzkxlim.view.bubblepopup.PopupList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用自定义chartRow新定义的一个简单ChartFragment。
 *
 */
public class ChatkxlFragment extends BaseChatXFragment implements BaseChatXFragment.BaseChatXFragmentHelper {

    /**
     * Extend-menu id for location. onExtendMenuItemClick opens the map picker with request code 1
     * rather than this id, so the picked location comes back through the default branch of
     * onActivityResult.
     */
    private static final int ITEM_LOCATION = 2;

    // value of Context.RECEIVER_NOT_EXPORTED (API 33)
    private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;
    /**
     * Extend-menu id for picking a video. It has the same value as REQUEST_CODE_SELECT_VIDEO, but
     * menu ids and request codes are looked up in different switches and do not collide.
     */
    private static final int ITEM_VIDEO = 11;

    /**
     * Request code for the group or chat-room details screen. When that screen returns resultCode
     * 8 without RESULT_OK, onActivityResult opens the ding-message send screen.
     */
    private static final int REQUEST_CODE_GROUP_DETAIL = 13;
    /**
     * Request code for the context-menu screen. onActivityResult reads its resultCode as 1 copy, 2
     * delete, 3 forward, 4 recall and 7 favourite a big expression.
     */
    private static final int REQUEST_CODE_CONTEXT_MENU = 14;

    /**
     * Custom row-type ids returned by CustomChatRowProvider.getCustomChatRowType. The sent and
     * received variants of a call are chosen from the message direction.
     */
    private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 1;
    private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 2;
    private static final int MESSAGE_TYPE_SENT_VIDEO_CALL = 3;
    private static final int MESSAGE_TYPE_RECV_VIDEO_CALL = 4;

    /**
     * One row type shared by recall notices, shake notices and member-removal notices, even though
     * getCustomChatRow gives them different presenters.
     */
    private static final int MESSAGE_TYPE_RECALL = 9;

    public static final String chatGroup = "GroupChat.MSG";// group-wide mute state changed
    public static final String chatGroupAdmin = "GroupChat.Admin";// group owner or admin changed
    public static final String chatGroupUser = "EMisStopTalk";// a single member's mute state changed
    /**
     * Makes the group receiver run a full refresh, update(toChatUsername, true), which also
     * fetches the member's own status.
     */
    public static final String chatGroupUpData = "GroupChat.UPDATA";
    /**
     * Carries groupid and type; for this group it hides the extend menu, and type "2" puts the
     * input into the muted state.
     */
    public static final String chatLineIsPrimaryMenu = "GroupChat.chatLineIsPrimaryMenu";
    /**
     * Triggers a group-detail refresh 100 ms later without fetching the member status again.
     */
    public static final String chatupdateFocus = "GroupChat.Focus";
    public static final String chatGroupNameUpdate = "EMGroupInfoChange";
    /**
     * Carries an EMBackMessageID to drop from the local conversation before both message lists
     * refresh.
     */
    public static final String chatupdateGroup = "GroupChat.UPDATEMSG";
    /**
     * Handled only by the one-to-one receiver; refreshes the message list and the followed-message
     * header.
     */
    public static final String chatupdateMy = "GroupChat.UPDATEMYMSG";
    /**
     * Handled by both receivers; each one calls emptyHistory.
     */
    public static final String chatGroupEmptyHistory = "GroupChat.EmptyHistory";

    /**
     * Carries userid and content; the one-to-one receiver shows content as the title's online-time
     * line when userid is the current peer.
     */
    public static final String chatUserLineTime = "GroupChat.UserLineTime";

    /**
     * Carries an int "fire" and a "userId"; for the current peer, 1 shows line_chatlist_fire and
     * any other value hides it.
     */
    public static final String chatUserFire = "UserChat.UserFire";
    /**
     * Request code for picking a video. The result extras "dur" and "path" feed thumbnail creation
     * and sendVideoMessage.
     */
    private static final int REQUEST_CODE_SELECT_VIDEO = 11;
    private static final int REQUEST_CODE_SELECT_FILE = 12;
    /**
     * Public request code for the member-picker screen. Its result carries "username" and
     * "userid", which are inserted as an @-mention.
     */
    public static final int REQUEST_CODE_SELECT_AT_USER = 15;

    /**
     * The one receiver this fragment registers. registerMessageReceiver replaces it with the group
     * or the one-to-one variant, and onDestroy unregisters whichever instance is stored here.
     */
    private BroadcastReceiver exitMainlogon;
    /**
     * Login token. It is read in setUpView and read again by each request method while it is
     * empty; requests are skipped while it is still empty.
     */
    private String userToken;
    /**
     * Loaded from preferences in init, with 0 as the default, and added to
     * System.currentTimeMillis() in getTime before comparing with message times.
     */
    private long timeLag = 0;// offset between server and local time
    /**
     * Lets onResume skip the rate check on the first resume, because setUpView has only just
     * started the group requests.
     */
    private boolean isfirst = true;
    /**
     * True only for a one-to-one chat whose peer is in the robot list. Outgoing messages then get
     * the em_robot_message attribute.
     */
    private boolean isRobot;
    /**
     * Current user's id. Several handlers load it again when it is empty before comparing it with
     * ids from broadcasts or messages.
     */
    private String usernameid = "";
    private List<GroupUserListBean.DataBean> atBean;
    /**
     * Created on the thread that builds the fragment, which is the main thread for a Fragment;
     * used for the 100 ms delayed update calls.
     */
    private Handler mHandler = new Handler();

    /**
     * Input length limit for ordinary group members. Owners, managers and one-to-one chats get 0
     * passed to setWenEditLengthLimit instead.
     */
    private static int TEXT_EDIT_LENGTHLIMIT = 30;
    /**
     * When true, a chosen mention is inserted as an image span built by getNameBitmap; when false,
     * it is inserted as plain text.
     */
    private boolean likeQQ = true;
    /**
     * Mention tracker. It is built in init only after group detail arrives, so every use checks
     * for null.
     */
    private AitManager mManager;
    /**
     * Both delete dialogs are non-null only while showing; each dismiss listener clears its field,
     * so only one of each kind can be open.
     */
    private DeleMsgDialog deleMsgDialog = null;
    private DeleMsgDialog deleSelectedMsgDialog = null;
    /**
     * Popup labels. showItemPopMenu switches on the same literal strings, so renaming any of these
     * also needs its case label changed.
     */
    private String DELETE = "删除";
    private String FORWARD = "转发";
    private String RECAL = "撤回";
    private String GOOUT = "踢出";
    private String FORBIDDEN = "禁言";
    private String ATUSER = "@TA";
    private String COPY = "复制";
    private String COLLECTION = "收藏";
    private String SELECT = "多选";
    /**
     * Shake-confirm dialog. Like the delete dialogs, it is cleared on dismiss so that only one is
     * shown at a time.
     */
    private DouDialog douDialog = null;

    /**
     * Extend-menu ids dispatched in onExtendMenuItemClick. ITEM_VIDEO_CALL (16) is also tested as
     * a request code in onActivityResult, where a RESULT_OK result closes multi-select.
     */
    private static final int ITEM_CONFERENCE_CALL = 14;
    private static final int ITEM_LIVE = 13;
    private static final int ITEM_VOICE_CALL = 15;
    private static final int ITEM_VIDEO_CALL = 16;
    private static final int ITEM_FILE = 17;

    /**
     * Custom row types chosen by the conferenceId and em_conference_op attributes of text
     * messages.
     */
    private static final int MESSAGE_TYPE_CONFERENCE_INVITE = 5;
    private static final int MESSAGE_TYPE_LIVE_INVITE = 6;
    /**
     * Shake item. It is added through registerNewMenuItem for group owners and managers and for
     * one-to-one chats whose peer is not userAdminid.
     */
    private static final int ITEM_DOU = 18;
    /**
     * Group detail for the current user (isadmin, ismanager, isallbanned, group type, focus list).
     * It stays null until update or updateAdmin succeeds, and most admin-only paths do nothing or
     * show a toast while it is null.
     */
    private GroupWebBean.DataBean groupAdminBean = null;
    /**
     * The current user's membership record from updateUser; its isshield flag decides whether this
     * member is muted.
     */
    private GroupUserBean.DataBean groupdataBean = null;

    private String currentTitle;// title shown before entering multi-select mode

    /**
     * Passes true to the base view setup only when message roaming is enabled in the model and
     * this is not a chat room (chatType 3).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState, DemoHelper.getInstance().getModel().isMsgRoaming() && chatType != 3);
    }

    /**
     * Typing indicators follow the user setting stored in the model.
     */
    @Override
    protected boolean turnOnTyping() {
        return DemoHelper.getInstance().getModel().isShowMsgTyping();
    }

    @Override
    protected void setUpView() {
        // Registered before super.setUpView, so the base class already has this helper when its
        // setup runs.
        setChatFragmentHelper(this);
        if (chatType == 1) {
            Map<String, RobotUser> robotMap = DemoHelper.getInstance().getRobotList();
            if (robotMap != null && robotMap.containsKey(toChatUsername)) {
                isRobot = true;
            }
        }
        super.setUpView();
        // If this activity is the only one in its task, MainXActivity is started first so that
        // going back does not leave the app; onBackPressed then closes the chat.
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EasyUtils.isSingleActivity(getActivity())) {
                    Intent intent = new Intent(getActivity(), MainXActivity.class);
                    startActivity(intent);
                }
                onBackPressed();
            }
        });

        titleBar.setLeftImageResource(R.drawable.icon_arrow_left);
        titleBar.setTitleColor(ContextCompat.getColor(getActivity(), R.color.white));
        // Cached here for the broadcast handlers and recall code, which compare it against ids
        // carried by broadcasts and messages.
        usernameid = DemoHelper.getInstance().getCurrentUsernName();
        userToken = ShareTokenUtils.getToken(getActivity());
        // Group branch: the SDK's local group sets the first guess at roles, getDetail loads
        // members for mentions, and update later corrects roles and mute state from the server.
        if (chatType == 2) {
            titleBar.setTitleLineTime("");
            setupViewByUser(DemoHelper.getInstance().getCurrentUsernName());
            getDetail();
            titleBar.setRightImageResource(R.mipmap.icon_more_new);
            // Forwards every editor change to mManager. mManager is built only when group detail
            // arrives, so text typed earlier is not tracked for mentions.
            inputMenu.getPrimaryMenu().getEditText().addTextChangedListener(new TextWatcher() {
                private int start;
                private int count;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (mManager != null) {
                        mManager.beforeTextChanged(s, start, count, after);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    this.start = start;
                    this.count = count;
                    if (mManager != null) {
                        mManager.onTextChanged(s, start, before, count);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (mManager != null) {
                        mManager.afterTextChanged(s);
                    }
                }
            });
            // The group receiver listens for mute, admin, exit, refresh and empty-history
            // broadcasts.
            registerMessageReceiver(true);
            // Delays the detail request by 100 ms; isList true makes a successful detail also
            // fetch this member's own status through updateUser.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    update(toChatUsername, true);
                }
            }, 100);
            // Points the shared group cache at this group, so its isAdmin and member data refer to
            // the chat on screen.
            GroupCacheUtil.I().setGroupid(toChatUsername);
        } else {
            // The userAdminid account gets no "more" button; any other peer shows it.
            if (!ApiConstValue.userAdminid.equals(toChatUsername)) {
                titleBar.setRightImageResource(R.mipmap.icon_more_new);
            } else {
                titleBar.setRightLayoutVisibility(View.INVISIBLE);
            }
            // Online-time text for the peer. It is blanked for the userAdminid and groupAdminid
            // accounts, and titleBar is checked because the callback may arrive after the view is
            // gone.
            OnLineTimeManager.I().getUserLineTimeChat(toChatUsername, new OnLineTimeManager.OnUserServer() {
                @Override
                public void onDone(String string) {
                    if (titleBar != null) {
                        if (!TextUtils.isEmpty(string) && !ApiConstValue.userAdminid.equals(toChatUsername) && !ApiConstValue.groupAdminid.equals(toChatUsername)) {
                            titleBar.setTitleLineTime(string);
                        } else {
                            titleBar.setTitleLineTime("");
                        }
                    }
                }

                @Override
                public void onError() {

                }
            });
            // Reads the friend cache off the main thread and posts the result back. A detached
            // fragment (getActivity() null) drops it.
            ThreadTool.I().executeSafe(new Runnable() {
                @Override
                public void run() {
                    final FriendsCacheInfo info = FriendsCacheManager.getFromCache(toChatUsername);
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // An is_yhjf value of 1 in the cached friend shows
                                // line_chatlist_fire; any other value, or no cached friend, hides
                                // it.
                                if (info != null && info.getIs_yhjf() == 1) {
                                    if (line_chatlist_fire!=null) {
                                        line_chatlist_fire.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (line_chatlist_fire!=null) {
                                        line_chatlist_fire.setVisibility(View.GONE);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            // One-to-one chats keep voice input visible with no length limit, and upUserdate
            // corrects the cached flag from the server.
            registerMessageReceiver(false);
            ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setWenVoiceVisidle();
            ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setWenEditLengthLimit(0);
            upUserdate(toChatUsername);
        }
        // Runs for both branches, keyed by conversation id and chat type.
        ChatImageCacheUtil.I().initEnv(toChatUsername, chatType);
    }

    /**
     * Called on every successful update, so each group-detail refresh replaces mManager and the
     * listener bound to the current editor.
     */
    private void init(GroupWebBean.DataBean contBean) {
        // Loads the stored server-time offset so getTime compares against server-adjusted time.
        timeLag = SharedPreferencesUtils.getInstance().getLong(SharedPreferencesUtils.TIME_LAG, 0);
        mManager = new AitManager(this, toChatUsername, contBean, "123", false);
        // Callbacks through which mManager edits the input box when members are added, removed or
        // repeated.
        mManager.setTextChangeListener(new AitTextChangeListener() {
            @Override
            public void onTextAdd(String content, int start, int length) {
                // Plain mode inserts the name text at the position mManager reports.
                if (!likeQQ) {
                    inputMenu.getPrimaryMenu().getEditText().getEditableText().insert(start, content);
                } else {
                    // Image mode first removes the character just before start, which is the typed
                    // '@'. For example, "hi @" with start 4 deletes index 3. The span is then
                    // appended at the end of the text, not at start.
                    if (start >= 1) {
                        inputMenu.getPrimaryMenu().getEditText().getText().replace(start - 1, start, "");
                    }
                    // The whole "@name" string gets one span, so the editor treats the mention as
                    // a single image.
                    SpannableString ss = new SpannableString("@" + content);
                    final Bitmap bitmap = getNameBitmap("@" + content);
                    // getNameBitmap returns null once the fragment is detached; in that case the
                    // '@' has already been removed and nothing is appended.
                    if (bitmap != null) {
                        ss.setSpan(new DynamicDrawableSpan() {
                            @Override
                            public Drawable getDrawable() {
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                                // Bounds are set to the bitmap's intrinsic size so the span takes
                                // exactly the rendered name's width and height.
                                bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
                                return bitmapDrawable;
                            }
                        }, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        inputMenu.getPrimaryMenu().getEditText().append(ss);
                        inputMenu.getPrimaryMenu().getEditText().append(" ");
                    }
                }
            }

            @Override
            public void onTextDelete(int start, int length) {
                // The range removed is [start, start+length-1). For example, start 3 and length 5
                // removes characters 3 to 6. A range outside the text throws, and the exception is
                // only printed.
                int end = start + length - 1;
                try {
                    inputMenu.getPrimaryMenu().getEditText().getEditableText().replace(start, end, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Sends a key-down DEL event to the editor, removing one character as backspace would,
            // when the member picked is already mentioned.
            @Override
            public void onSameAitMember() {
                if (inputMenu.getPrimaryMenu().getEditText() != null) {
                    inputMenu.getPrimaryMenu().getEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }
            }
        });
        // The all-delete button gets a click listener that does nothing.
        tvAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * First role guess from the SDK's local copy of the group. If the group is not cached locally,
     * nothing changes until update applies upDataUI.
     */
    private void setupViewByUser(String curUserId) {
        EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
        if (group != null) {
            List<String> admins = group.getAdminList();
            if (admins == null) {
                admins = new ArrayList<>();
            }

            // The owner is added to the admin list, so the owner counts as an admin for the input
            // set-up below.
            String owner = group.getOwner();
            if (owner != null && owner.length() > 0) {
                admins.add(owner);
            }

            // Owners and admins get voice input, no length limit and the shake item; everyone else
            // loses voice input and is limited to TEXT_EDIT_LENGTHLIMIT characters.
            if (admins.contains(curUserId)) {
                ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setWenVoiceVisidle();
                ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setWenEditLengthLimit(0);
                inputMenu.registerNewMenuItem(R.string.attach_dou, R.drawable.chatx_dou_selector, ITEM_DOU, extendMenuItemClickListener);
            } else {
                ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setWenVoiceGone();
                ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setWenEditLengthLimit(TEXT_EDIT_LENGTHLIMIT);
            }
        }
    }

    /**
     * Shortens long names by masking their middle part.
     */
    private String zoom(String content) {
        // Only names longer than 12 characters change. For "abcdefghijklmn" (14 chars) start is
        // "abcd" and end is substring(9, 13) = "jklm", giving "abcd***jklm". Shorter, empty or
        // null input comes back unchanged.
        String newcontent = content;
        if (!TextUtils.isEmpty(content) && content.length() > 12) {
            String start = content.substring(0, 4);
            String end = content.substring(content.length() - 5, content.length() - 1);
            newcontent = start + "***" + end;
        }
        return newcontent;
    }

    /**
     * Draws the mention text in the theme color at 14 dp into an ARGB_8888 bitmap; returns null
     * when the fragment is detached.
     */
    private Bitmap getNameBitmap(String name) {
        Bitmap bmp = null;
        if (getActivity() == null) {
            return bmp;
        }
        // The name is shortened by zoom and given a trailing space. Because the '@' is part of the
        // name, it counts among the four leading characters kept.
        String s = zoom(name) + " ";
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(ContextCompat.getColor(getActivity(), R.color.color_theme));
        textPaint.setTextSize(ToolsUtils.dp2px(getActivity(), 14));
        Rect bounds = new Rect();

        textPaint.getTextBounds(s, 0, s.length(), bounds);
        int width = (int) textPaint.measureText(s);
        // Adds 10 px to both measured dimensions, so the glyphs are not clipped at the bitmap
        // edge.
        bmp = Bitmap.createBitmap(width + 10, bounds.height() + 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Baseline at bounds.height() - bounds.bottom puts the lowest descender on the bitmap's
        // content edge; x is bounds.left, as measured by getTextBounds.
        canvas.drawText(s, bounds.left, bounds.height() - bounds.bottom, textPaint);
        return bmp;
    }

    /**
     * Builds one of two receivers and registers it through registerAppReceiver. Each call replaces
     * exitMainlogon, so only the last receiver stored is unregistered in onDestroy.
     */
    private void registerMessageReceiver(boolean isgroup) {
        try {
            if (isgroup) {
                exitMainlogon = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            LogUtils.e("BaseChatXFragment", intent.getAction());
                            // Group-wide mute changes affect only members who are neither owner
                            // nor manager, and only once groupAdminBean is loaded. Type "1"
                            // releases the input, and any other type mutes it with the all-muted
                            // label.
                            if (chatGroup.equals(intent.getAction())) {
                                String newgroupid = intent.getStringExtra("groupid");
                                String type = intent.getStringExtra("type");
                                // An isOpenGroup() true state is what blocks sending elsewhere, so
                                // setOpenGroup mutes the input and setCloseGroup releases it.
                                if (groupAdminBean != null && !groupAdminBean.getIsadmin() && !groupAdminBean.getIsmanager()) {
                                    if (!TextUtils.isEmpty(newgroupid) && !TextUtils.isEmpty(type)) {
                                        if (toChatUsername.equals(newgroupid)) {
                                            if ("1".equals(type)) {
                                                ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setCloseGroup();
                                            } else {
                                                if (inputMenu != null) {
                                                    inputMenu.hideExtendMenuContainer();
                                                }
                                                ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).getStopSpeakTv().setText("全体禁言中");
                                                ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setOpenGroup();
                                            }
                                        }
                                    }
                                }
                                // Runs after the check above whether or not the group matched,
                                // re-fetching the detail to bring the cached roles and ban flags
                                // up to date.
                                updateAdmin(toChatUsername);
                            } else if (chatupdateGroup.equals(intent.getAction())) {
                                String newgroupid = intent.getStringExtra("groupid");
                                try {
                                    String msgid = intent.getStringExtra("EMBackMessageID");
                                    if (!TextUtils.isEmpty(msgid)) {
                                        if (conversation != null) {
                                            conversation.removeMessage(msgid);
                                        }
                                    }
                                    messageList.onResumeRefresh();
                                    message_list_top.refresh();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (chatGroupAdmin.equals(intent.getAction())) {
                                String newgroupid = intent.getStringExtra("groupid");
                                String userid = intent.getStringExtra("userid");
                                String oldadmin = intent.getStringExtra("oldadmin");
                                if (!TextUtils.isEmpty(newgroupid)) {
                                    if (toChatUsername.equals(newgroupid)) {
                                        ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setCloseGroup();
                                        if (TextUtils.isEmpty(usernameid)) {
                                            usernameid = DemoHelper.getInstance().getCurrentUsernName();
                                        }
                                        // usernameid is reloaded above when empty, so this compare
                                        // does not run against a stale empty id.
                                        if (usernameid.equals(userid) || usernameid.equals(oldadmin)) {
                                            update(toChatUsername, true);
                                        }

                                    }
                                }
                            } else if ("GroupDetails.Exit".equals(intent.getAction())) {
                                String newgroupid = intent.getStringExtra("groupid");
                                String authtype = intent.getStringExtra("qun_auth");
                                if (toChatUsername.equals(newgroupid)) {
                                    if (!TextUtils.isEmpty(authtype)) {
                                        String managementid = intent.getStringExtra("managementid");
                                        int type = intent.getIntExtra("auth", 0);
                                        if (usernameid.equals(managementid)) {
                                            update(toChatUsername, true);
                                        }
                                    }
                                }
                            } else if (chatGroupUser.equals(intent.getAction())) {
                                String newgroupid = intent.getStringExtra("groupid");
                                String userid = intent.getStringExtra("userid");
                                String shield = intent.getStringExtra("EMisStopTalk");
                                if (toChatUsername.equals(newgroupid) && !TextUtils.isEmpty(shield)) {
                                    // only applies to the current user when not an admin
                                    if (DemoHelper.getInstance().getCurrentUsernName().equals(userid) && !GroupCacheUtil.I().isAdmin()) {
                                        if ("1".equals(shield)) {
                                            if (inputMenu != null) {
                                                inputMenu.hideExtendMenuContainer();
                                            }
                                            ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setOpenGroup();
                                        } else {
                                            ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setCloseGroup();
                                        }
                                    }
                                    // Runs for any member's change in this group, as long as
                                    // shield is present, re-reading the current user's own status
                                    // from the server.
                                    updateUser(toChatUsername, usernameid);
                                }
                            } else if (chatupdateFocus.equals(intent.getAction())) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        update(toChatUsername, false);
                                    }
                                }, 100);
                            } else if (chatGroupEmptyHistory.equals(intent.getAction())) {
                                emptyHistory();
                            } else if (chatGroupUpData.equals(intent.getAction())) {
                                update(toChatUsername, true);
                            } else if (chatLineIsPrimaryMenu.equals(intent.getAction())) {
                                // Acts only on broadcasts for this group; the extend menu is
                                // hidden before the type is checked.
                                String newgroupid = intent.getStringExtra("groupid");
                                if (!TextUtils.isEmpty(newgroupid)) {
                                    if (toChatUsername.equals(newgroupid)) {
                                        if (inputMenu != null) {
                                            inputMenu.hideExtendMenuContainer();
                                        }
                                        String type = intent.getStringExtra("type");
                                        if (!TextUtils.isEmpty(type)) {
                                            if ("2".equals(type)) {
                                                ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setOpenGroup();
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Every branch is inside this catch, so an exception in one broadcast
                            // is printed and the receiver keeps running.
                            e.printStackTrace();
                        }
                    }
                };
                // Nine actions; any action added to onReceive above must also be added here or it
                // will never arrive.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(chatGroup);
                intentFilter.addAction(chatGroupAdmin);
                intentFilter.addAction(chatGroupUser);
                intentFilter.addAction(chatupdateGroup);
                intentFilter.addAction(chatupdateFocus);
                intentFilter.addAction("GroupDetails.Exit");
                intentFilter.addAction(chatGroupEmptyHistory);
                intentFilter.addAction(chatGroupUpData);
                intentFilter.addAction(chatLineIsPrimaryMenu);
                // Goes through the helper so that API 33+ gets the export flag.
                registerAppReceiver(exitMainlogon, intentFilter);
            } else {
                // One-to-one receiver: empty history, refresh, online-time text and the fire flag.
                exitMainlogon = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            LogUtils.e("BaseChatXFragment", intent.getAction());
                            if (chatGroupEmptyHistory.equals(intent.getAction())) {
                                emptyHistory();
                            } else if (chatupdateMy.equals(intent.getAction())) {
                                // The userid extra is read but not compared, so this refresh runs
                                // for any peer's broadcast.
                                String newuserid = intent.getStringExtra("userid");
                                messageList.onResumeRefresh();
                                message_list_top.refreshFollow();
                            } else if (chatUserLineTime.equals(intent.getAction())) {
                                // The text is applied only when the broadcast names the current
                                // peer, and is blanked for the two admin accounts.
                                String newuserid = intent.getStringExtra("userid");
                                String content = intent.getStringExtra("content");
                                if (!TextUtils.isEmpty(newuserid)) {
                                    if (toChatUsername.equals(newuserid) && titleBar != null) {
                                        if (!TextUtils.isEmpty(content) && !ApiConstValue.userAdminid.equals(toChatUsername) && !ApiConstValue.groupAdminid.equals(toChatUsername)) {
                                            titleBar.setTitleLineTime(content);
                                        } else {
                                            titleBar.setTitleLineTime("");
                                        }
                                    }
                                }
                            } else if (chatUserFire.equals(intent.getAction())) {
                                // Without a "fire" extra the value is 0, so line_chatlist_fire is
                                // hidden.
                                int fire = intent.getIntExtra("fire", 0);
                                String  fireUserId = intent.getStringExtra("userId");
                                if (!TextUtils.isEmpty(fireUserId)&&toChatUsername.equals(fireUserId)) {
                                    if (fire==1) {
                                        if (line_chatlist_fire!=null) {
                                            line_chatlist_fire.setVisibility(View.VISIBLE);
                                        }
                                    }else {
                                        if (line_chatlist_fire!=null) {
                                            line_chatlist_fire.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(chatGroupEmptyHistory);
                intentFilter.addAction(chatupdateMy);
                intentFilter.addAction(chatUserLineTime);
                intentFilter.addAction(chatUserFire);
                registerAppReceiver(exitMainlogon, intentFilter);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * On API 33 and above a runtime receiver must say whether it is exported; this passes the
     * not-exported flag, and older versions use the two-argument call. getActivity() must be
     * non-null here.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(receiver, filter, FLAG_RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    /**
     * Moves to a worker thread only to post back to the UI thread, where the mute state is
     * computed from groupAdminBean and groupdataBean. Nothing changes while groupAdminBean is
     * null.
     */
    private void upIsopen(final String groupId) {
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Decision order: owners and managers are muted only by their own
                                // shield flag; ordinary members are muted by the group-wide ban
                                // first, then by their own shield; in every unmuted case getTime
                                // checks the send rate.
                                if (groupAdminBean != null) {
                                    if (groupAdminBean.getIsadmin() || groupAdminBean.getIsmanager()) {
                                        ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setCloseGroup();
                                        if(groupdataBean.getIsshield()){
                                            if (inputMenu != null) {
                                                inputMenu.hideExtendMenuContainer();
                                            }
                                            ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setOpenGroup();
                                        }else {
                                            ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setCloseGroup();
                                            getTime();
                                        }
                                    } else if (groupAdminBean.getIsallbanned()) {
                                        // The extend menu is hidden before muting so that
                                        // attachment actions are no longer on screen.
                                        if (inputMenu != null) {
                                            inputMenu.hideExtendMenuContainer();
                                        }
                                        ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).getStopSpeakTv().setText("全体禁言中");
                                        ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setOpenGroup();
                                    } else {
                                        ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setCloseGroup();
                                        if(groupdataBean.getIsshield()){
                                            if (inputMenu != null) {
                                                inputMenu.hideExtendMenuContainer();
                                            }
                                            ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setOpenGroup();
                                        }else {
                                            ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setCloseGroup();
                                            getTime();
                                        }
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
        });
    }

    /**
     * Adds file sending for every chat. One-to-one chats whose peer is not userAdminid also get
     * voice call, location and shake; groups get nothing more here.
     */
    @Override
    protected void registerExtendMenuItem() {
        super.registerExtendMenuItem();
        inputMenu.registerExtendMenuItem(R.string.attach_file, R.drawable.em_chat_file_selector, ITEM_FILE, extendMenuItemClickListener);
        if (chatType == 1) {
            if (!ApiConstValue.userAdminid.equals(toChatUsername)) {
                inputMenu.registerExtendMenuItem(R.string.attach_voice_call, R.drawable.chatx_voice_call_selector, ITEM_VOICE_CALL, extendMenuItemClickListener);
                inputMenu.registerExtendMenuItem(R.string.attach_location, R.drawable.chatx_location_selector, ITEM_LOCATION, extendMenuItemClickListener);
                inputMenu.registerNewMenuItem(R.string.attach_dou, R.drawable.chatx_dou_selector, ITEM_DOU, extendMenuItemClickListener);
            }
        } else if (chatType == 2) {
        }
    }

    /**
     * Overridden only to call the base implementation; update passes the join time in after each
     * successful detail.
     */
    @Override
    protected void getUserJoinGroupTime(long jointime) {
        super.getUserJoinGroupTime(jointime);
    }

    /**
     * Groups run the rate check on every resume except the first and take the title from the
     * cached group; a missing cache entry throws, and the exception is printed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (chatType == 2) {
            if (!isfirst) {
                getTime();
            }
            isfirst = false;
            try {
                GroupCacheInfo info = UserCacheManager.getGroup(toChatUsername);
                titleBar.setTitle(info.getNickName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // One-to-one title falls back from the cached nickname to groupidname, then to an
            // empty title.
            try {
                UserCacheInfo info = UserCacheManager.get(toChatUsername);
                if (info != null) {
                    titleBar.setTitle(info.getNickName());
                } else {
                    if (!TextUtils.isEmpty(groupidname)) {
                        titleBar.setTitle(groupidname);
                    } else {
                        titleBar.setTitle("");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Recalls a message sent by someone else. It sends an "isbackCall" CMD carrying the message
     * id, the original sender and the conversation id. is true also removes the local copy, and
     * any exception is printed.
     */
    private void sentMsgId(EMMessage emMessage, boolean is) {
        try {
            EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
            EMCmdMessageBody cmdBody = new EMCmdMessageBody("isbackCall");
            cmdMsg.addBody(cmdBody);
            cmdMsg.setAttribute("EMBackMessageID", emMessage.getMsgId());
            cmdMsg.setAttribute("userid", emMessage.getFrom());
            cmdMsg.setAttribute("EMUserID", toChatUsername);
            // Group: the CMD goes to the group with isDelete "1", and MsgDeleNetUtil reports the
            // deletion to the server. One-to-one: the CMD goes back to the original sender.
            if (chatType == 2) {
                cmdMsg.setAttribute("type", "isbackCall");
                cmdMsg.setAttribute("isDelete", "1");
                cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
                cmdMsg.setTo(emMessage.getTo());
                if (emMessage != null) {
                    MsgDeleNetUtil.upMsgDele(MyApplication.getContext(), emMessage.getTo(), emMessage.getMsgId(), emMessage.getFrom());
                }
            } else {
                cmdMsg.setAttribute("type", "isbackCall");
                cmdMsg.setTo(emMessage.getFrom());
            }
            // When is is true, the local copy is removed and the list, header and ding records are
            // updated before the CMD is sent.
            if (is) {
                try {
                    if (conversation != null) {
                        conversation.removeMessage(emMessage.getMsgId());
                        messageList.onMessageDelete(emMessage);
                        message_list_top.refresh();
                        EaseDingMessageHelper.get().delete(emMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                cmdMsg.setAttribute("type", "isbackCall");
            }
            cmdMsg.addBody(cmdBody);
            EMClient.getInstance().chatManager().sendMessage(cmdMsg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Context-menu results use resultCode as the action; other request codes act only on
     * RESULT_OK, with 13 and 666 as exceptions handled below.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
            switch (resultCode) {
                // Text is stored encrypted, so it is decrypted with AesUtils before it goes to the
                // clipboard; empty text is copied as it is.
                case 1:  // copy
                    String content = ((EMTextMessageBody) contextMenuMessage.getBody()).getMessage();
                    if (!TextUtils.isEmpty(content)) {
                        content = AesUtils.I().decryptI(content);
                    }
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, content));
                    break;
                case 3:// forward
                    Intent intent = new Intent(getActivity(), ForwardMessageActivity.class);
                    intent.putExtra("forward_msg_id", contextMenuMessage.getMsgId());
                    startActivity(intent);
                    break;
                case 4:// recall
                    recallMsg(false);
                    break;
                // Group deletes need groupAdminBean and do nothing without it. Owners or managers
                // with a delivered (SUCCESS) message go through delMsg, which can delete for
                // everyone; other cases remove the message only locally.
                case 2:// delete
                    if (chatType == 2) {
                        if (groupAdminBean != null) {
                            if (groupAdminBean.getIsadmin() || groupAdminBean.getIsmanager()) {
                                if (contextMenuMessage.status() == EMMessage.Status.SUCCESS) {
                                    delMsg();
                                } else {
                                    conversation.removeMessage(contextMenuMessage.getMsgId());
                                    messageList.onResumeRefresh();
                                    message_list_top.refresh();
                                    EaseDingMessageHelper.get().delete(contextMenuMessage);
                                }
                            } else {
                                conversation.removeMessage(contextMenuMessage.getMsgId());
                                messageList.onResumeRefresh();
                                message_list_top.refresh();
                                EaseDingMessageHelper.get().delete(contextMenuMessage);
                            }
                        }
                    } else {
                        if (contextMenuMessage.status() == EMMessage.Status.SUCCESS) {
                            delMsg();
                        } else {
                            conversation.removeMessage(contextMenuMessage.getMsgId());
                            messageList.onResumeRefresh();
                            message_list_top.refresh();
                            EaseDingMessageHelper.get().delete(contextMenuMessage);
                        }
                    }
                    break;
                // Favourites a received big expression by uploading its stored path; messages
                // without the flag are ignored.
                case 7:// add big expression to favourites
                    if (contextMenuMessage != null && contextMenuMessage.getBooleanAttribute("jpzim_is_big_expression", false)) {
                        String imgpath = contextMenuMessage.getStringAttribute("jpzim_big_expression_path", null);
                        addImgName(imgpath);
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case REQUEST_CODE_SELECT_FILE:
                        if (data != null) {
                            Uri uri = data.getData();
                            if (uri != null) {
                                sendFileByUri(uri);
                            }
                        }
                        break;
                    // Writes a thumbnail beside the images, named "thvideo" plus the current
                    // millis, then sends the video. If any step fails the thumbnail file is
                    // deleted and nothing is sent.
                    case REQUEST_CODE_SELECT_VIDEO: // send a video message
                        if (data != null) {
                            int duration = data.getIntExtra("dur", 0);
                            String videoPath = data.getStringExtra("path");
                            File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                            try {
                                FileOutputStream fos = new FileOutputStream(file);
                                try {
                                    // Kind 3 is ThumbnailUtils.MICRO_KIND. The stream is closed in
                                    // finally even if creating or compressing the thumbnail
                                    // throws.
                                    Bitmap thumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 3);
                                    thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                } finally {
                                    fos.close();
                                }
                                sendVideoMessage(videoPath, file.getAbsolutePath(), duration);
                            } catch (Exception e) {
                                file.delete();
                                e.printStackTrace();
                            }
                        }
                        break;
                    case REQUEST_CODE_SELECT_AT_USER:// @ a member
                        if (data != null) {
                            String username = data.getStringExtra("username");
                            String userid = data.getStringExtra("userid");
                            // Adds the mention to the editor first, then registers it with
                            // mManager at its current cursor position so it is tracked when sent.
                            inputAtUsername(username, userid);
                            if (mManager != null) {
                                mManager.insertAitMemberInner(userid, username, 2, mManager.curPos, false);
                            }
                        }
                        break;
                    case ITEM_VIDEO_CALL:
                        showSelect(false);
                        break;
                    default:
                        // Request code 1 is the location picker. A muted user who is not an admin
                        // gets a toast and the picked location is dropped.
                        if (requestCode == 1 && ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).isOpenGroup() && !GroupCacheUtil.I().isAdmin()) {
                            if (inputMenu != null) {
                                inputMenu.hideExtendMenuContainer();
                            }
                            showToast("您现在被禁言了");
                        } else if (requestCode == 1) { // send the picked location
                            // Coordinates default to 0; a location is sent only when the address
                            // is non-empty, otherwise the user gets a toast.
                            double latitude = data.getDoubleExtra("latitude", 0);
                            double longitude = data.getDoubleExtra("longitude", 0);
                            String locationAddress = data.getStringExtra("address");
                            if (locationAddress != null && !locationAddress.equals("")) {
                                sendLocationMessage(latitude, longitude, locationAddress);
                            } else {
                                Toast.makeText(getActivity(), R.string.unable_to_get_loaction, Toast.LENGTH_SHORT).show();
                            }

                        }
                        break;
                }
            } else if (requestCode == 13) {
                // Group-details screen results without RESULT_OK: resultCode 8 opens the
                // ding-message sender with request code 4.
                switch (resultCode) {
                    case 8:
                        EMLog.i("BaseChatXFragment", "Intent to the ding-msg send activity.");
                        Intent dingIntent = new Intent(getActivity(), EaseDingMsgSendActivity.class);
                        dingIntent.putExtra("userId", toChatUsername);
                        startActivityForResult(dingIntent, 4);
                        break;
                }
            } else if (requestCode == 666 && data != null) {
                // Result from GroupProfileXActivity, started with 666 by the avatar handlers.
                // Codes 1 and 2 both re-read the current user's member status.
                int code = data.getIntExtra("code", 0);
                if (code == 1) {
                    updateUser(toChatUsername, usernameid);
                } else if (code == 2) {
                    updateUser(toChatUsername, usernameid);
                }
            }
        }
    }


    /**
     * Voice and video call records are deleted locally without a dialog; other messages open the
     * dialog that asks whether to delete for the other side too.
     */
    private void delMsg() {
        if (contextMenuMessage != null) {
            if (contextMenuMessage.getBooleanAttribute("is_voice_call", false) || contextMenuMessage.getBooleanAttribute("is_video_call", false)) {
                conversation.removeMessage(contextMenuMessage.getMsgId());
                messageList.onMessageDelete(contextMenuMessage);
                messageList.refresh();
                EaseDingMessageHelper.get().delete(contextMenuMessage);
                return;
            }
            deleMsgDialog();
        }
    }

    /**
     * Builds a confirm dialog for the selected messages unless one is already showing; the second
     * line names the group, the peer's nickname, groupidname or "the other side".
     */
    private void setDeleSelectedMsgDialog(boolean isShowSelectAll) {
        if (deleSelectedMsgDialog == null) {
            String conten = "";
            if (chatType == 2) {
                conten = "同时为所有人删除?";
            } else {
                String str = "";
                UserCacheInfo info = UserCacheManager.get(toChatUsername);
                if (info != null) {
                    str = info.getNickName();
                } else {
                    if (!TextUtils.isEmpty(groupidname)) {
                        str = groupidname;
                    }
                }
                if (!TextUtils.isEmpty(str)) {
                    conten = "同时为'" + str + "'删除?";
                } else {
                    conten = "同时为对方删除?";
                }
            }
            deleSelectedMsgDialog = new DeleMsgDialog(getActivity(), "您确定要删除选中的所有消息吗？", conten);
            deleSelectedMsgDialog.setClicklistener(new DeleMsgDialog.OnListener() {
                @Override
                public void doConfirm(boolean isDele) {
                    // Deleting for everyone shows a loading dialog and starts one recall task per
                    // selected message, passing its index so the task for the last index can close
                    // multi-select.
                    if (isDele) {
                        int size = selectedList.size();
                        showLogdingDialog("正在删除...");
                        for (int i = 0; i < size; i++
                                ) {
                            EMMessage message = selectedList.get(i);
                            recallMsg(true, message, i);
                        }
                    } else {
                        // Local-only delete: every message but the last calls onMessageDelete with
                        // false, and the last calls the one-argument form and then leaves
                        // multi-select.
                        int size = selectedList.size();
                        for (int i = 0; i < size; i++) {
                            EMMessage emMessage = selectedList.get(i);
                            if (i == size - 1) {
                                conversation.removeMessage(emMessage.getMsgId());
                                EaseDingMessageHelper.get().delete(emMessage);
                                message_list_top.refresh();
                                messageList.onMessageDelete(emMessage);
                                showSelect(false);
                            } else {
                                conversation.removeMessage(emMessage.getMsgId());
                                EaseDingMessageHelper.get().delete(emMessage);
                                message_list_top.refresh();
                                messageList.onMessageDelete(emMessage, false);
                            }
                        }
                    }
                }

                @Override
                public void doCancel() {

                }
            });
            deleSelectedMsgDialog.show();
            deleSelectedMsgDialog.setCanceledOnTouchOutside(true);
            deleSelectedMsgDialog.setCancelable(true);

            // Both chat types pass isShowSelectAll straight through to setShowDeleteAll.
            if (chatType == 2) {
                if (isShowSelectAll) {
                    deleSelectedMsgDialog.setShowDeleteAll(true);
                } else {
                    deleSelectedMsgDialog.setShowDeleteAll(false);
                }
            } else {
                if (isShowSelectAll) {
                    deleSelectedMsgDialog.setShowDeleteAll(true);
                } else {
                    deleSelectedMsgDialog.setShowDeleteAll(false);
                }
            }
            // Clearing the field on dismiss lets the next request build a new dialog.
            deleSelectedMsgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    deleSelectedMsgDialog = null;
                }
            });
        }
    }

    /**
     * True only once group detail has loaded and marks the user as manager or owner.
     */
    @Override
    protected boolean isManager() {
        if (groupAdminBean != null && (groupAdminBean.getIsmanager() || groupAdminBean.getIsadmin())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Single-message delete dialog for contextMenuMessage; only one can be open at a time.
     */
    private void deleMsgDialog() {
        if (deleMsgDialog == null) {
            String conten = "";
            if (chatType == 2) {
                conten = "同时为所有人删除?";
            } else {
                String str = "";
                UserCacheInfo info = UserCacheManager.get(toChatUsername);
                if (info != null) {
                    str = info.getNickName();
                } else {
                    if (!TextUtils.isEmpty(groupidname)) {
                        str = groupidname;
                    }
                }
                if (!TextUtils.isEmpty(str)) {
                    conten = "同时为'" + str + "'删除?";
                } else {
                    conten = "同时为对方删除?";
                }
            }
            deleMsgDialog = new DeleMsgDialog(getActivity(), "您确定要删除这条消息吗？", conten);
            deleMsgDialog.setClicklistener(new DeleMsgDialog.OnListener() {
                @Override
                public void doConfirm(boolean isDele) {
                    // Yes means recallMsg(true), which for others' messages also drops the local
                    // copy; no removes the message only on this device.
                    if (isDele) {
                        recallMsg(true);
                    } else {
                        conversation.removeMessage(contextMenuMessage.getMsgId());
                        messageList.onMessageDelete(contextMenuMessage);
                        message_list_top.refresh();
                        EaseDingMessageHelper.get().delete(contextMenuMessage);
                    }
                }

                @Override
                public void doCancel() {

                }
            });
            deleMsgDialog.show();
            deleMsgDialog.setCanceledOnTouchOutside(true);
            deleMsgDialog.setCancelable(true);
            deleMsgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    deleMsgDialog = null;
                }
            });
        }
    }

    /**
     * Recalls the context-menu message. Own messages are recalled through a CMD message
     * and the SDK; messages of others are handled by sentMsgId.
     *
     * @param isDele
     */
    private void recallMsg(final boolean isDele) {
        // Runs on a ThreadTool worker. Own delivered messages get an "isbackCall" CMD, an SDK
        // recall and local removal; own undelivered ones are only removed; others' go to
        // sentMsgId.
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                try {
                    if (contextMenuMessage != null) {
                        // contextMenuMessage is read when the task runs, not when recallMsg was
                        // called.
                        if (contextMenuMessage.getFrom().equals(DemoHelper.getInstance().getCurrentUsernName())) {
                            // Only delivered messages reach the other side, so only they need the
                            // CMD and the SDK recall.
                            if (contextMenuMessage.status() == EMMessage.Status.SUCCESS) {
                                EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                                EMCmdMessageBody cmdBody = new EMCmdMessageBody("isbackCall");
                                cmdMsg.setAttribute("EMUserID", toChatUsername);
                                cmdMsg.setAttribute("type", "isbackCall");
                                if (TextUtils.isEmpty(usernameid)) {
                                    usernameid = DemoHelper.getInstance().getCurrentUsernName();
                                }
                                cmdMsg.setAttribute("userid", usernameid);
                                cmdMsg.setAttribute("EMBackMessageID", contextMenuMessage.getMsgId());
                                cmdMsg.addBody(cmdBody);
                                // Group recalls go to the message's recipient, which is the group;
                                // one-to-one recalls go to the peer.
                                if (chatType == 2) {
                                    cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
                                    cmdMsg.setTo(contextMenuMessage.getTo());
                                } else {
                                    cmdMsg.setTo(toChatUsername);
                                }
                                // The CMD is sent before the SDK recall, so the other side is told
                                // even if recallMessage throws and its exception is only printed.
                                EMClient.getInstance().chatManager().sendMessage(cmdMsg);
                                if (contextMenuMessage.getFrom().equals(usernameid)) {
                                    try {
                                        EMClient.getInstance().chatManager().recallMessage(contextMenuMessage);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (conversation != null) {
                                    conversation.removeMessage(contextMenuMessage.getMsgId());
                                }
                            } else {
                                if (conversation != null) {
                                    conversation.removeMessage(contextMenuMessage.getMsgId());
                                }
                            }
                            // Runs for both own branches, so the list and header update whether or
                            // not the message was delivered.
                            messageList.onMessageDelete(contextMenuMessage);
                            message_list_top.refresh();
                        } else {
                            sentMsgId(contextMenuMessage, isDele);
                        }

                    }
                } catch (Exception e) {
                    // Any exception in the task, such as from the SDK, is logged and the user sees
                    // a toast saying only messages from the last 24 hours can be deleted.
                    LogUtils.e("BaseChatXFragment", "e:" + e.toString());
                    e.printStackTrace();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("您只能删除24小时之内消息");
                        }
                    });
                }
            }
        });
        // Runs on the calling thread right after the task is queued, so the ding record is removed
        // before the worker finishes.
        if (contextMenuMessage != null) {
            EaseDingMessageHelper.get().delete(contextMenuMessage);
        }
    }

    /**
     * Per-message variant used by multi-select. index is the message's position in selectedList
     * when the loop started. A null currentMsg is skipped.
     */
    private void recallMsg(final boolean isDele, final EMMessage currentMsg, final int index) {
        // Same recall flow as the single-message version for one selected message. For group
        // messages it also reports the deletion to the server before the CMD is sent.
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                try {
                    if (currentMsg != null) {
                        if (currentMsg.getFrom().equals(DemoHelper.getInstance().getCurrentUsernName())) {
                            // own message: recall through the SDK
                            if (currentMsg.status() == EMMessage.Status.SUCCESS) {
                                EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                                EMCmdMessageBody cmdBody = new EMCmdMessageBody("isbackCall");
                                cmdMsg.setAttribute("EMUserID", toChatUsername);
                                if (TextUtils.isEmpty(usernameid)) {
                                    usernameid = DemoHelper.getInstance().getCurrentUsernName();
                                }
                                cmdMsg.setAttribute("userid", usernameid);
                                cmdMsg.setAttribute("EMBackMessageID", currentMsg.getMsgId());
                                cmdMsg.addBody(cmdBody);
                                if (chatType == 2) {
                                    cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
                                    cmdMsg.setTo(currentMsg.getTo());
                                    if (currentMsg != null) {
                                        MsgDeleNetUtil.upMsgDele(MyApplication.getContext(), currentMsg.getTo(), currentMsg.getMsgId(), currentMsg.getFrom());
                                    }
                                } else {
                                    cmdMsg.setTo(toChatUsername);
                                }
                                cmdMsg.setAttribute("type", "isbackCall");
                                EMClient.getInstance().chatManager().sendMessage(cmdMsg);
                                if (currentMsg.getFrom().equals(usernameid)) {
                                    try {
                                        EMClient.getInstance().chatManager().recallMessage(currentMsg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (conversation != null) {
                                    conversation.removeMessage(currentMsg.getMsgId());
                                    messageList.onMessageDelete(currentMsg);
                                }
                            } else {
                                if (conversation != null) {
                                    conversation.removeMessage(currentMsg.getMsgId());
                                    messageList.onMessageDelete(currentMsg);
                                }
                            }

                        } else {// message of another member
                            sentMsgId(currentMsg, isDele);
                        }
                        // Closing depends on which task has index equal to the current size of
                        // selectedList; showSelect(false) clears that list.
                        if (index == selectedList.size() - 1) {// last selected message handled
                            showSelect(false);
                            dismissLogdingDialog();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e("BaseChatXFragment", "e:" + e.toString());
                    e.printStackTrace();
                    // Even on failure, the task for the last index closes multi-select and
                    // dismisses the loading dialog on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (index == selectedList.size() - 1) {
                                showSelect(false);
                                dismissLogdingDialog();
                            }
                        }
                    });
                }
            }
        });
        // As in the single version, the ding record is removed as soon as the task is queued.
        if (currentMsg != null) {
            EaseDingMessageHelper.get().delete(currentMsg);
        }
    }

    /**
     * Callback from the base class; it does nothing here.
     */
    @Override
    public void onUpDataFocusList(String deleUserid) {

    }

    /**
     * Opens the sender's group profile for result 666 from the header row. This needs a group, a
     * sender other than the system administrator and the current user, a click not debounced by
     * isChatFastClick, and loaded group detail.
     */
    @Override
    public void onAvatarTopClick(EMMessage message) {
        try {
            if (chatType == 2 && message != null && !TextUtils.isEmpty(message.getFrom()) && !"系统管理员".equals(message.getFrom())) {
                if (ToolsUtils.isChatFastClick() && !message.getFrom().equals(DemoHelper.getInstance().getCurrentUsernName()) && groupAdminBean != null) {
                    Intent intent = new Intent(getActivity(), GroupProfileXActivity.class);
                    intent.putExtra("message", message);
                    intent.putExtra("GroupWebBean.DataBean", groupAdminBean);
                    intent.putExtra("addtype", 3);
                    startActivityForResult(intent, 666);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAvatarLongTopClick(String username) {
    }

    @Override
    public boolean onMessageBubbleTopClick(EMMessage message) {
        return false;
    }

    @Override
    public void onMessageBubbleLongTopClick(EMMessage message) {

    }

    /**
     * After the user's own message, the rate check runs only in groups where detail and member
     * status are loaded, the group is not all-muted and the member is not shielded.
     */
    @Override
    public void onMyMessage() {
        if (chatType == 2 && groupAdminBean != null && groupdataBean!=null && !groupAdminBean.getIsallbanned() && !groupdataBean.getIsshield()) {
            getTime();
        }
    }

    /**
     * Called for each outgoing message. It tags robot chats, runs the group rate check under the
     * same conditions as onMyMessage, and resets mention tracking so the next message starts with
     * none.
     */
    @Override
    public void onSetMessageAttributes(EMMessage message) {
        if (isRobot) {
            message.setAttribute("em_robot_message", isRobot);
        }
        if (chatType == 2) {
            if (groupAdminBean != null && groupdataBean!=null &&!groupAdminBean.getIsallbanned() && !groupdataBean.getIsshield()) {
                getTime();
            }
            if (mManager != null) {
                mManager.reset();
            }
        }
    }

    /**
     * A new provider is returned on each call; it keeps no state.
     */
    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return new CustomChatRowProvider();
    }

    /**
     * Groups open details only after group detail is loaded, passing group type and role flags;
     * chat rooms open the room details screen. Both use REQUEST_CODE_GROUP_DETAIL.
     */
    @Override
    public void onEnterToChatDetails() {
        if (chatType == 2) {
            if (groupAdminBean != null) {
                if (ToolsUtils.isChatFastClick()) {
                    GroupDetailsXActivity.lauch(getActivity(), toChatUsername, groupAdminBean.getGroup_type(), groupAdminBean.getIsadmin(), groupAdminBean.getIsmanager(), REQUEST_CODE_GROUP_DETAIL);
                }
            }
        } else if (chatType == 3) {
            startActivityForResult(new Intent(getActivity(), ChatRoomDetailsActivity.class).putExtra("roomId", toChatUsername), REQUEST_CODE_GROUP_DETAIL);
        }
    }

    /**
     * In groups, tapping another member's avatar opens their group profile with request code 666.
     * In one-to-one chats it opens the peer's profile, unless the chat is with userAdminid.
     */
    @Override
    public void onAvatarClick(EMMessage message) {
        if (chatType == 2) {
            if (message != null && !TextUtils.isEmpty(message.getFrom()) && !"系统管理员".equals(message.getFrom())) {
                if (!message.getFrom().equals(DemoHelper.getInstance().getCurrentUsernName()) && ToolsUtils.isChatFastClick()) {
                    if (groupAdminBean != null) {
                        Intent intent = new Intent(getActivity(), GroupProfileXActivity.class);
                        intent.putExtra("message", message);
                        intent.putExtra("GroupWebBean.DataBean", groupAdminBean);
                        intent.putExtra("addtype", 3);
                        startActivityForResult(intent, 666);
                    }
                }
            }
        } else {
            if (message != null && !TextUtils.isEmpty(message.getFrom())) {
                if (!message.getFrom().equals(DemoHelper.getInstance().getCurrentUsernName()) && ToolsUtils.isChatFastClick()) {
                    if (!ApiConstValue.userAdminid.equals(toChatUsername)) {
                        UserProfileXActivity.lauch(getActivity(), message.getFrom());
                    }
                }
            }
        }
    }

    /**
     * Long-pressing an avatar inserts that user as an @-mention in the input.
     */
    @Override
    public void onAvatarLongClick(String username) {
        inputAtUsername(username);
    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        boolean isar = false;
        // Card messages (type "EMRectiveCardID") open the carried user's profile when that user is
        // a cached friend, or the user-detail screen in mode 5. The click is consumed even when
        // sendCardID is empty.
        if (message != null && "EMRectiveCardID".equals(message.getStringAttribute("type", ""))) {
            String userid = message.getStringAttribute("sendCardID", "");
            if (!TextUtils.isEmpty(userid)) {
                FriendsCacheInfo cacheInfo = FriendsCacheManager.getFromCache(userid);
                if (cacheInfo != null) {
                    UserProfileXActivity.lauch(getActivity(), userid);
                } else {
                    UserDetaXActivity.lauch(getActivity(), userid, 5);
                }
            }
            return true;
        }
        return isar;
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        super.onCmdMessageReceived(messages);
    }

    /**
     * Messages whose sender is the system administrator get no popup.
     */
    @Override
    public void onMessageBubbleLongClick(final EMMessage message, View v) {
        if (message != null && !"系统管理员".equals(message.getFrom())) {
            showItemPopMenu(message, v);
        }
    }

    /**
     * Shows the popup only when initPopActions returns labels; the popup hides itself after 10
     * seconds if nothing is chosen.
     */
    public void showItemPopMenu(final EMMessage message, View v) {
        final List<String> menus = initPopActions(message);

        if (menus.size() != 0) {
            final PopupList popupList = new PopupList(getActivity());
            popupList.show(v, menus, new PopupList.PopupListListener() {
                @Override
                public boolean showPopupList(View adapterView, View contextView,
                                             int contextPosition) {
                    return true;
                }

                @Override
                public void onPopupListClick(View contextView, int contextPosition,
                                             int position) {
                    // Dispatches on the label text, so the cases must match the label fields
                    // exactly.
                    switch (menus.get(position)) {
                        case "复制":
                            String content = ((EMTextMessageBody) message.getBody()).getMessage();
                            if (!TextUtils.isEmpty(content)) {
                                content = AesUtils.I().decryptI(content);
                            }
                            clipboard.setPrimaryClip(ClipData.newPlainText(null, content));
                            break;
                        case "删除":
                            deleteMsg(message);
                            break;
                        case "@TA":
                            if (message != null) {
                                // Looks the sender up in atBean for a display name. If no member
                                // matches, idname and userid stay empty and mManager is called
                                // with those empty values.
                                String id = message.getUserName();
                                String idname = "";
                                String userid = "";
                                for (GroupUserListBean.DataBean bean : atBean != null ? atBean : new ArrayList<GroupUserListBean.DataBean>()
                                        ) {
                                    if (bean.getUser_id().equals(id)) {
                                        idname = bean.getUser_name();
                                        userid = bean.getUser_id();
                                        inputAtUsername(idname, userid);
                                        break;
                                    }
                                }
                                if (mManager != null) {
                                    mManager.insertAitMemberInner(userid, idname, 2, mManager.curPos, false);
                                }
                            }
                            break;
                        case "收藏":
                            if (message != null && message.getBooleanAttribute("jpzim_is_big_expression", false)) {
                                String imgpath = message.getStringAttribute("jpzim_big_expression_path", null);
                                addImgName(imgpath);
                            }
                            break;

                        case "转发":
                            Intent intent = new Intent(getActivity(), ForwardMessageActivity.class);
                            intent.putExtra("forward_msg_id", message.getMsgId());
                            startActivity(intent);
                            break;
                        case "多选":
                            // Toggles multi-select: it opens when the bottom bar is hidden and
                            // closes when it is visible.
                            showSelect(bottonInclude.getVisibility() == View.GONE);
                            break;
                        case "撤回":
                            // The popup recall passes true, so for others' messages the local copy
                            // is also removed.
                            recallMsg(true);
                            break;

                    }
                    popupList.hidePopupListWindow();
                }
            });
            // The 10-second hide is posted on the anchor view, so it runs even if the popup was
            // already closed.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupList.hidePopupListWindow();
                }
            }, 10000);
        }
    }

    /**
     * Builds the popup labels. The message type comes from message, while the sender and card
     * checks use contextMenuMessage, so both must refer to the same message when this runs.
     */
    private List<String> initPopActions(final EMMessage message) {
        List<String> menus = new ArrayList<String>();
        if (message != null) {
            EMMessage.Type type = message.getType();
            // Text that is not a call record: big expressions offer forward plus recall for own
            // messages; other text adds copy unless it is a card. Call records get none of these,
            // but all text gets multi-select.
            if (type == EMMessage.Type.TXT) {
                if (!message.getBooleanAttribute("is_video_call", false) && !message.getBooleanAttribute("is_voice_call", false)) {
                    if (message.getBooleanAttribute("em_is_big_expression", false)) {
                        menus.add(FORWARD);
                        if (contextMenuMessage.getFrom().equals(DemoHelper.getInstance().getCurrentUsernName())) {
                            menus.add(RECAL);
                        }
                    } else {
                        if (!"EMRectiveCardID".equals(contextMenuMessage.getStringAttribute("type", ""))) {
                            menus.add(COPY);
                        }
                        menus.add(FORWARD);
                        if (contextMenuMessage.getFrom().equals(DemoHelper.getInstance().getCurrentUsernName())) {
                            menus.add(RECAL);
                        }
                    }
                }
                menus.add(SELECT);
            } else {
                // Location, image, video and file messages can be forwarded; voice cannot. Own
                // messages of any of these types can also be recalled.
                if (type == EMMessage.Type.LOCATION) {
                    menus.add(FORWARD);
                } else if (type == EMMessage.Type.IMAGE) {
                    menus.add(FORWARD);
                } else if (type == EMMessage.Type.VOICE) {

                } else if (type == EMMessage.Type.VIDEO) {
                    menus.add(FORWARD);
                } else if (type == EMMessage.Type.FILE) {
                    menus.add(FORWARD);
                }
                // For example, a received image in a group gives forward, multi-select, @TA and
                // delete.
                if (contextMenuMessage.getFrom().equals(DemoHelper.getInstance().getCurrentUsernName())) {
                    menus.add(RECAL);
                }
                menus.add(SELECT);
            }
            // Only received big expressions can be favourited.
            if (message.getBooleanAttribute("jpzim_is_big_expression", false) && message.direct() == EMMessage.Direct.RECEIVE) {
                menus.add(COLLECTION);
            }
            if (chatType == 2) {// group chat
                if (!contextMenuMessage.getFrom().equals(DemoHelper.getInstance().getCurrentUsernName())) {
                    menus.add(ATUSER);
                }
            }
            // Delete is added last, for every message.
            menus.add(DELETE);
        }
        return menus;
    }

    /**
     * Loads the member list on a worker thread and caches it for mentions. Nothing is requested
     * when there is no token.
     */
    private void getDetail() {
        if (!TextUtils.isEmpty(userToken)) {
            ThreadTool.I().executeSafe(new Runnable() {
                @Override
                public void run() {
                    RequestService.Request req = RequestBuilderUtil.requestGroupUList(userToken, toChatUsername);
                    RequestService.getInstance(getActivity()).requestData(req, new org.xutils.common.Callback.CacheCallback<String>() {
                        @Override
                        public boolean onCache(String result) {
                            return false;
                        }

                        @Override
                        public void onSuccess(String result) {
                            dismissLogdingDialog();
                            LogUtils.e("BaseChatXFragment", result);
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    JSONObject jsonObject1 = new JSONObject(result);
                                    // Code 200 rebuilds atBean, skipping the entry whose id equals
                                    // the group id and any entry already present by equals. Each
                                    // member gets its index letter before being saved to both
                                    // caches.
                                    if ("200".equals(jsonObject1.getString("code"))) {
                                        Gson gson = new Gson();
                                        GroupUserListBean contXBean = gson.fromJson(result, GroupUserListBean.class);
                                        if (contXBean != null) {
                                            if (contXBean.getData() != null) {
                                                atBean = new ArrayList<>();
                                                for (GroupUserListBean.DataBean dataBean : contXBean.getData()
                                                        ) {
                                                    if (!toChatUsername.equals(dataBean.getUser_id()) && !atBean.contains(dataBean)) {
                                                        ToolsUtils.setGroupInitialLetter(dataBean);
                                                        atBean.add(dataBean);
                                                    }
                                                }
                                                GroupCacheUtil.I().addGroupUsers(toChatUsername, atBean);
                                                GusNCacheManager.saveAll(toChatUsername, atBean);
                                            }
                                        }
                                    } else if ("502".equals(jsonObject1.getString("code"))) {
                                        // Code 502 shows the server message and runs the
                                        // expired-login handling; other codes only show the
                                        // message.
                                        showToast(jsonObject1.getString("message"));
                                        ToolsUtils.overdueLogin(getActivity());
                                    } else {
                                        showToast(jsonObject1.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            dismissLogdingDialog();
                            if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                                LogUtils.e("UserWeb", "异常 result:" + ex.getMessage());
                            }
                        }

                        @Override
                        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
            });
        }
    }

    /**
     * Deletes a message, asking whether to delete it for others where allowed.
     *
     * @param message
     */
    private void deleteMsg(EMMessage message) {
        // Group deletes need loaded group detail; without it the user is told to try later. Only
        // owners and managers with a delivered message reach the delete-for-everyone dialog.
        if (chatType == 2) {
            if (groupAdminBean != null) {
                if (groupAdminBean.getIsadmin() || groupAdminBean.getIsmanager()) {
                    if (message.status() == EMMessage.Status.SUCCESS) {
                        delMsg();
                    } else {
                        conversation.removeMessage(message.getMsgId());
                        if (messageList != null && message != null) {
                            messageList.onMessageDelete(message);
                        }
                        message_list_top.refresh();
                        EaseDingMessageHelper.get().delete(message);
                    }
                } else {
                    conversation.removeMessage(message.getMsgId());
                    messageList.onMessageDelete(message);
                    message_list_top.refresh();
                    EaseDingMessageHelper.get().delete(message);
                }
            } else {
                showToast("网络加载缓慢，请稍后操作");
            }
        } else {
            // delMsg and its dialog act on contextMenuMessage, not on the message argument, so
            // they rely on the popup having been opened for that same message.
            if (message.status() == EMMessage.Status.SUCCESS) {
                delMsg();
            } else {
                conversation.removeMessage(message.getMsgId());
                messageList.onMessageDelete(message);
                message_list_top.refresh();
                EaseDingMessageHelper.get().delete(message);
            }
        }
    }

    /**
     * Switches multi-select mode on or off.
     *
     * @param isOpen
     */
    public void showSelect(final boolean isOpen) {
        // Posted to the UI thread because recall tasks call it from worker threads; getActivity()
        // must still be non-null.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The title before multi-select is saved only once and cleared on close, so
                // reopening does not save "多选操作" as the title.
                if (TextUtils.isEmpty(currentTitle)) {
                    currentTitle = titleBar.getTitle();
                }
                if (isOpen) {
                    titleBar.setTitle("多选操作");
                    titleBar.setLeftTxtLayoutVisibility(true);
                    titleBar.setLeftTxtLayoutClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showSelect(false);
                        }
                    });
                } else {
                    // Emptying selectedList ends the current selection.
                    selectedList.clear();
                    titleBar.setLeftTxtLayoutVisibility(false);
                    titleBar.setTitle(currentTitle);
                    currentTitle = "";
                }
                // The mode is also written to shared preferences. The bottom action bar and the
                // input menu are swapped, and both lists redraw to show or hide the selection
                // state.
                SharedPreferencesUtils.getInstance().putBoolean(SharedPreferencesUtils.CHATLIST_IS_OPEN_SELECTED, isOpen);
                bottonInclude.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                inputMenu.setVisibility(isOpen ? View.GONE : View.VISIBLE);
                message_list_top.refresh();
                messageList.onResumeRefresh();
            }
        });
    }

    /**
     * Handles clicks on the extend menu items.
     *
     * @param itemId
     * @param view
     */
    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // A muted user who is not an admin has the extend menu hidden first; errors reading the
        // mute state leave isOpenGroup false.
        boolean isOpenGroup = false;
        try {
            isOpenGroup = ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).isOpenGroup();
            if (isOpenGroup && !GroupCacheUtil.I().isAdmin()) {
                if (inputMenu != null) {
                    inputMenu.hideExtendMenuContainer();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (itemId) {
            case ITEM_DOU:
                // Group shake needs owner or manager rights, and ordinary members get a permission
                // toast. With no group detail yet nothing happens, while one-to-one chats shake
                // the peer.
                if (chatType == 2) {
                    if (groupAdminBean != null) {
                        if (groupAdminBean.getIsadmin() || groupAdminBean.getIsmanager()) {
                            setDou(false);
                        } else {
                            showToast("权限不足");
                        }
                    }
                } else {
                    setDou(true);
                }

                if (inputMenu != null) {
                    inputMenu.hideExtendMenuContainer();
                }
                break;
            case ITEM_LIVE:
                LiveActivity.startLive(getContext(), toChatUsername);
                break;
            case ITEM_CONFERENCE_CALL:
                ConferenceActivity.startConferenceCall(getActivity(), toChatUsername);
                break;
            case ITEM_VOICE_CALL:
                startVoiceCall();
                break;
            case ITEM_VIDEO_CALL:
                startVideoCall();
                break;
            case ITEM_LOCATION: // send the current location

                if (isOpenGroup) {
                    showToast("您现在被禁言了");
                } else {
                    // The map picker returns through request code 1, which onActivityResult treats
                    // as a location.
                    startActivityForResult(new Intent(getActivity(), BaiduMapXActivity.class), 1);
                }
                return true;
            case ITEM_VIDEO:
                Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO);
                break;
            case ITEM_FILE: // pick a file
                // File picking is blocked while muted; isOpenGroup here was read before the
                // switch.
                if (isOpenGroup) {
                    showToast("您现在被禁言了");
                } else {
                    selectFileFromLocal();
                }
                break;
            default:
                break;
        }
        // Returns false for every item but the location, which was handled above.
        return false;
    }

    /**
     * delete the selected msg
     */
    @Override
    public void onDeleteSelectedMsg(boolean isShowSelectAll) {
        // Opens the multi-select delete dialog; isShowSelectAll decides whether its delete-for-all
        // option is shown.
        setDeleSelectedMsgDialog(isShowSelectAll);
    }

    /**
     * One dialog at a time. Confirming sends a shake to the peer or to the whole group, depending
     * on isFriend.
     */
    private void setDou(boolean isFriend) {
        if (douDialog == null) {
            if (isFriend) {
                douDialog = new DouDialog(getActivity(), "确定要抖好友吗？");
            } else {
                douDialog = new DouDialog(getActivity(), "确定要抖所有成员吗？");
            }
            douDialog.setClicklistener(new DouDialog.OnListener() {
                @Override
                public void doConfirm() {
                    if (isFriend) {
                        sentMsgFriend(toChatUsername);
                    } else {
                        sentMsg(toChatUsername);
                    }
                }

                @Override
                public void doCancel() {

                }
            });
            douDialog.show();
            // The listener is set after show(), so it still fires when this dialog closes.
            douDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    douDialog = null;
                }
            });
        }
    }

    /**
     * Sends a CMD "EMSHAKEASHAKE" plus a visible text message, which is also added to the local
     * list. The success toast is shown only when sending did not throw.
     */
    private void sentMsgFriend(final String userid) {
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                try {
                    EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                    EMCmdMessageBody cmdBody = new EMCmdMessageBody("EMSHAKEASHAKE");
                    cmdMsg.setAttribute("type", "EMSHAKEASHAKE");
                    cmdMsg.setAttribute("EMIsFrom", "Chat");
                    Constant.sendMessageToIos(userid, cmdMsg);
                    cmdMsg.setTo(userid);
                    cmdMsg.addBody(cmdBody);
                    EMClient.getInstance().chatManager().sendMessage(cmdMsg);
                    // The visible notice carries the same type attribute, which makes
                    // CustomChatRowProvider draw it with the recall presenter.
                    final EMMessage msgNotification = EMMessage.createTxtSendMessage("抖好友上线", userid);
                    EMTextMessageBody txtBody = new EMTextMessageBody("抖好友上线");
                    msgNotification.setAttribute("type", "EMSHAKEASHAKE");
                    Constant.sendMessageToIos(userid, msgNotification);
                    msgNotification.addBody(txtBody);
                    EMClient.getInstance().chatManager().sendMessage(msgNotification);
                    // The notice is also added to the local list, so the sender sees it without
                    // waiting for a sync.
                    messageList.sendMessage(msgNotification);
                    message_list_top.refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Reached only if nothing above threw; getActivity() must still be non-null.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("发送成功");
                    }
                });
            }
        });


    }

    /**
     * Group shake: a CMD to the group plus a visible notice. The "grade" attribute is 1 for
     * isadmin and 2 for manager, and is left unset while group detail is missing.
     */
    private void sentMsg(final String groupid) {
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cached group info is passed with the CMD; it is read from UserCacheManager
                    // before the message is built.
                    GroupCacheInfo cacheInfo = UserCacheManager.getGroup(toChatUsername);
                    EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                    cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
                    EMCmdMessageBody cmdBody = new EMCmdMessageBody("EMSHAKEASHAKE");
                    cmdMsg.setAttribute("type", "EMSHAKEASHAKE");
                    cmdMsg.setAttribute("EMIsFrom", "GroupChat");
                    Constant.sendMessageToIos(cmdMsg, "", cacheInfo);
                    if (groupAdminBean != null) {
                        if (groupAdminBean.getIsadmin()) {
                            cmdMsg.setAttribute("grade", 1);
                        } else if (groupAdminBean.getIsmanager()) {
                            cmdMsg.setAttribute("grade", 2);
                        }
                    }
                    cmdMsg.setTo(groupid);
                    cmdMsg.addBody(cmdBody);
                    EMClient.getInstance().chatManager().sendMessage(cmdMsg);
                    // The notice text names the owner by default and switches to the manager
                    // wording only when groupAdminBean marks a manager.
                    String strtitle = "群主抖所有人上线";
                    if (groupAdminBean != null && groupAdminBean.getIsmanager()) {
                        strtitle = "管理员抖所有人上线";
                    }
                    final EMMessage msgNotification = EMMessage.createTxtSendMessage(strtitle, groupid);
                    EMTextMessageBody txtBody = new EMTextMessageBody(strtitle);
                    msgNotification.setChatType(EMMessage.ChatType.GroupChat);
                    msgNotification.setAttribute("type", "EMSHAKEASHAKE");
                    msgNotification.addBody(txtBody);
                    EMClient.getInstance().chatManager().sendMessage(msgNotification);
                    messageList.sendMessage(msgNotification);
                    message_list_top.refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("发送成功");
                    }
                });
            }
        });

    }

    /**
     * Opens the system picker to choose a file.
     */
    protected void selectFileFromLocal() {
        // The system picker is open to any MIME type and limited to openable content. The chosen
        // Uri returns through REQUEST_CODE_SELECT_FILE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
    }

    /**
     * make a voice call
     */
    protected void startVoiceCall() {
        // Calls start only while the SDK reports a connection; otherwise a toast is shown and the
        // extend menu stays open.
        if (!EMClient.getInstance().isConnected())
            Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        else {
            // isComingCall false starts the call screen as the caller.
            startActivity(new Intent(getActivity(), VoiceNewCallHXActivity.class).putExtra("username", toChatUsername).putExtra("isComingCall", false));
            if (inputMenu != null) {
                inputMenu.hideExtendMenuContainer();
            }
        }
    }

    /**
     * make a video call
     */
    protected void startVideoCall() {
        if (!EMClient.getInstance().isConnected())
            Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        else {
            startActivity(new Intent(getActivity(), VideoNewCallHXActivity.class).putExtra("username", toChatUsername).putExtra("isComingCall", false));
            if (inputMenu != null) {
                inputMenu.hideExtendMenuContainer();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregisters the receiver from setUpView. The exception when none was registered is
            // ignored.
            getActivity().unregisterReceiver(exitMainlogon);
        } catch (Exception e) {
        }
    }

    /**
     * Fetches group detail and rebuilds the group state from it: raw JSON cache, groupAdminBean,
     * shared cache, role UI, join time and mention manager. isList also re-reads the member
     * status.
     */
    public void update(final String groupId, final boolean isList) {
        // The token is read again when empty; the request is skipped if it stays empty.
        if (TextUtils.isEmpty(userToken)) {
            userToken = ShareTokenUtils.getToken(getActivity());
        }
        if (!TextUtils.isEmpty(userToken)) {
            RequestService.Request req = RequestBuilderUtil.requestGroupDetail(userToken, groupId);
            RequestService.getInstance(getActivity()).requestData(req, new org.xutils.common.Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.e("BaseChatXFragment", result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            if ("200".equals(jsonObject1.getString("code"))) {
                                Gson gson = new Gson();
                                GroupWebBean loginBean = gson.fromJson(result, GroupWebBean.class);
                                if (loginBean != null) {
                                    if (loginBean.getData() != null) {
                                        // The raw response is cached under the group id before it
                                        // is parsed into groupAdminBean.
                                        UserCacheManager.saveGroupsinfo(toChatUsername, result);
                                        groupAdminBean = loginBean.getData();
                                        GroupCacheUtil.I().setGroupAdminBean(groupAdminBean);
                                        // upDataUI runs before init, so the role-based input
                                        // limits are in place before the new mention manager is
                                        // built.
                                        upDataUI(groupAdminBean);
                                        getUserJoinGroupTime(groupAdminBean.getJoinGroupTime());
                                        init(groupAdminBean);
                                        if (isList) {
                                            updateUser(toChatUsername, usernameid);
                                        }
                                    }
                                }
                            } else if ("501".equals(jsonObject1.getString("code"))) {
                                // Code 501 means the group was not found. The user sees a dialog
                                // that can only close the screen, and the conversation and its
                                // local messages are deleted.
                                setIsExit();
                                EMClient.getInstance().chatManager().deleteConversation(groupId, true);
                            } else {
                                showToast(jsonObject1.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // An empty body counts as a failed request: the loading dialog is
                        // dismissed and a toast is shown.
                        dismissLogdingDialog();
                        showToast("请求失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A network error clears the shared cache's group bean, but this fragment's
                    // groupAdminBean keeps its last value.
                    GroupCacheUtil.I().setGroupAdminBean(null);
                    if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                        LogUtils.e("BaseChatXFragment", "异常 result:" + ex.getMessage());
                    }
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Same detail request as update, but it only updates the cached bean and the mute state.
     * Owners and managers are left untouched, all-muted groups mute ordinary members, and the rest
     * re-read their own status.
     */
    public void updateAdmin(final String groupId) {
        if (TextUtils.isEmpty(userToken)) {
            userToken = ShareTokenUtils.getToken(getActivity());
        }
        if (!TextUtils.isEmpty(userToken)) {
            RequestService.Request req = RequestBuilderUtil.requestGroupDetail(userToken, groupId);
            RequestService.getInstance(getActivity()).requestData(req, new org.xutils.common.Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.e("BaseChatXFragment", result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            if ("200".equals(jsonObject1.getString("code"))) {
                                Gson gson = new Gson();
                                GroupWebBean loginBean = gson.fromJson(result, GroupWebBean.class);
                                if (loginBean != null) {
                                    if (loginBean.getData() != null) {
                                        UserCacheManager.saveGroupsinfo(toChatUsername, result);
                                        groupAdminBean = loginBean.getData();
                                        GroupCacheUtil.I().setGroupAdminBean(groupAdminBean);
                                        if (groupAdminBean != null) {
                                            if (groupAdminBean.getIsmanager() || groupAdminBean.getIsadmin()) {
                                            } else {
                                                if (groupAdminBean.getIsallbanned()) {
                                                    ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).getStopSpeakTv().setText("全体禁言中");
                                                    ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setOpenGroup();
                                                } else {
                                                    updateUser(toChatUsername, usernameid);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if ("501".equals(jsonObject1.getString("code"))) {
                                setIsExit();
                                EMClient.getInstance().chatManager().deleteConversation(groupId, true);
                            } else {
                                showToast(jsonObject1.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        dismissLogdingDialog();
                        showToast("请求失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    GroupCacheUtil.I().setGroupAdminBean(null);
                    if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                        LogUtils.e("BaseChatXFragment", "异常 result:" + ex.getMessage());
                    }
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Non-null only while the group-missing dialog is showing.
     */
    private PublicDialog dialogexit = null;

    /**
     * Cannot be cancelled by touch or back; either button finishes the host activity.
     */
    private void setIsExit() {
        if (dialogexit == null) {
            dialogexit = new PublicDialog(getActivity(), "温馨提示", "没有发现该群信息!", "设置");
            dialogexit.setClicklistener(new PublicDialog.OnListener() {
                @Override
                public void doConfirm() {
                    getActivity().finish();
                }

                @Override
                public void doCancel() {
                    getActivity().finish();
                }
            });
            dialogexit.show();
            dialogexit.setCanceledOnTouchOutside(false);
            dialogexit.setCancelable(false);
            dialogexit.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogexit = null;
                }
            });
        }
    }


    /**
     * Mutes the input for a minute when the user's own recent messages come too fast.
     */
    private void getTime() {
        if (conversation != null) {
            ThreadTool.I().executeSafe(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Loads up to 100 messages from the local database and keeps the current
                        // user's own. The check needs more than 9 of each; below that nothing
                        // changes.
                        List<EMMessage> var = conversation.loadMoreMsgFromDB(null, 100);
                        List<EMMessage> emMessageList = new ArrayList<>();
                        if (var != null && var.size() > 9) {
                            for (EMMessage emMessage : var
                                    ) {
                                if (emMessage.getFrom().equals(DemoHelper.getInstance().getCurrentUsernName())) {
                                    emMessageList.add(emMessage);
                                }
                            }
                            if (emMessageList.size() > 9) {
                                final EMMessage message = emMessageList.get(emMessageList.size() - 1);
                                // Uses the ninth-from-last entry of the user's own messages, so
                                // the window covers the latest nine own messages in list order.
                                final EMMessage emend = emMessageList.get(emMessageList.size() - 9);
                                // Now plus timeLag is server time; num is whole minutes since that
                                // message, rounded toward zero by integer division.
                                final long timeStamp = System.currentTimeMillis() + timeLag;
                                Long ltime = timeStamp - emend.getMsgTime();
                                final long num = ltime / 60000;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // For example, if that message is 45 s old, num is 0 and a
                                        // non-admin is muted until its time plus 60 s, that is for
                                        // about 15 s more. At 60 s or more the input is released.
                                        if (num <= 0) {
                                            if (!GroupCacheUtil.I().isAdmin()) {
                                                if (inputMenu != null) {
                                                    inputMenu.hideExtendMenuContainer();
                                                }
                                                GroupUserBean.DataBean dataBean = new GroupUserBean.DataBean();
                                                if (groupdataBean != null) {
                                                    dataBean.setGroup_id(groupdataBean.getGroup_id());
                                                    dataBean.setGroupuser_id(groupdataBean.getGroupuser_id());
                                                }
                                                dataBean.setNow_time(timeStamp);
                                                // The mute end is that message's time plus one
                                                // minute. It is sent with event code 819 together
                                                // with the label view that shows the mute.
                                                dataBean.setJinyan_time_end(emend.getMsgTime() + 60000);
                                                ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setOpenGroup();
                                                EventBusUtils.sendEvent(new EventBusMessage(819, dataBean, ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).getStopSpeakTv()));
                                            }
                                        } else {
                                            ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setCloseGroup();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Owners and managers both get voice input, no length limit and the shake item; everyone else
     * loses voice input and is limited to TEXT_EDIT_LENGTHLIMIT.
     */
    private void upDataUI(GroupWebBean.DataBean bean) {
        if (bean.getIsadmin()) {
            ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setWenVoiceVisidle();
            inputMenu.registerNewMenuItem(R.string.attach_dou, R.drawable.chatx_dou_selector, ITEM_DOU, extendMenuItemClickListener);
            ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setWenEditLengthLimit(0);
        } else if (bean.getIsmanager()) {
            inputMenu.registerNewMenuItem(R.string.attach_dou, R.drawable.chatx_dou_selector, ITEM_DOU, extendMenuItemClickListener);
            ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setWenVoiceVisidle();
            ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setWenEditLengthLimit(0);
        } else {
            ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setWenVoiceGone();
            ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).setWenEditLengthLimit(TEXT_EDIT_LENGTHLIMIT);
        }
        // Without a focus list the top focus bar is hidden.
        if (bean.getFocusList() != null) {
            onFocusListInit(bean.getFocusList());
        } else {
            fr_msg_top.setVisibility(View.GONE);
        }
    }

    public void updateUser(final String groupid, String usernameid) {
        if (TextUtils.isEmpty(userToken)) {
            userToken = ShareTokenUtils.getToken(getActivity());
        }
        if (!TextUtils.isEmpty(userToken)) {
            // Fetches this user's membership record in the group. Only code 200 is acted on, and
            // other codes are silently ignored.
            RequestService.Request req = RequestBuilderUtil.requestGroupUser(userToken, groupid, usernameid);
            RequestService.getInstance(getActivity()).requestData(req, new org.xutils.common.Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.e("BaseChatXFragment", result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            if ("200".equals(jsonObject1.getString("code"))) {
                                Gson gson = new Gson();
                                GroupUserBean loginBean = gson.fromJson(result, GroupUserBean.class);
                                if (loginBean != null) {
                                    if (loginBean.getData() != null) {
                                        groupdataBean = loginBean.getData();
                                        // A shielded member triggers event 819 with the record and
                                        // the mute label; an unshielded one triggers event 546.
                                        if(groupdataBean.getIsshield()){
                                            EventBusUtils.sendEvent(new EventBusMessage(819, groupdataBean, ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).getStopSpeakTv()));
                                        }else {
                                            EventBusUtils.sendEvent(new EventBusMessage(546));
                                        }
                                        // The record is stored in the shared cache before upIsopen
                                        // reads groupdataBean to apply the mute state.
                                        GroupCacheUtil.I().setGroupdataBean(groupdataBean);
                                        upIsopen(groupid);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                        LogUtils.e("BaseChatXFragment", "异常 result:" + ex.getMessage());
                    }
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    private void addImgName(String imgname) {
        // Returns early when detached, because the loading dialog and request both need the
        // activity.
        if (getActivity() == null) {
            return;
        }
        if (TextUtils.isEmpty(userToken)) {
            userToken = ShareTokenUtils.getToken(getActivity());
        }
        if (!TextUtils.isEmpty(userToken)) {
            showLogdingDialog("上传中,请稍后...");
            // Uploads the expression path with type "2". On 200 the returned entry is saved to the
            // expression cache and the emoji panel reloads.
            RequestService.Request req = RequestBuilderUtil.requestAddPhiz(userToken, imgname, "2");
            RequestService.getInstance(getActivity()).requestData(req, new org.xutils.common.Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    dismissLogdingDialog();
                    LogUtils.e("BaseChatXFragment", result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            if ("200".equals(jsonObject1.getString("code"))) {
                                Gson gson = new Gson();
                                ExprBigBean loginBean = gson.fromJson(result, ExprBigBean.class);
                                if (loginBean != null && loginBean.getData() != null) {
                                    ExprCacheManager.savesingle(loginBean.getData());
                                    upDataEmjicons();
                                }
                            } else {
                                showToast(jsonObject1.getString("message"));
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
                    dismissLogdingDialog();
                    if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                        LogUtils.e("BaseChatXFragment", "异常 result:" + ex.getMessage());
                    }
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    public void upUserdate(String user_id) {
        // Reads the token fresh instead of using userToken; nothing is requested without one.
        String token = ShareTokenUtils.getToken(getActivity());
        if (!TextUtils.isEmpty(token)) {
            RequestService.Request req = RequestBuilderUtil.requestgetUserIdInfo(token, user_id);
            RequestService.getInstance(getActivity()).requestData(req, new org.xutils.common.Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    dismissLogdingDialog();
                    LogUtils.e("BaseChatXFragment", result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            if ("200".equals(jsonObject1.getString("code"))) {
                                Gson gson = new Gson();
                                UserWebBean loginBean = gson.fromJson(result, UserWebBean.class);
                                if (loginBean != null) {
                                    if (loginBean.getData() != null) {
                                        final UserWebBean.DataBean dataBean=loginBean.getData();
                                        if (dataBean != null) {
                                            // Updates the cached friend's flag off the main
                                            // thread, so setUpView's cache read sees it next time;
                                            // peers that are not cached friends are skipped.
                                            ThreadTool.I().executeSafe(new Runnable() {
                                                @Override
                                                public void run() {
                                                    FriendsCacheInfo friend = FriendsCacheManager.getFromCache(dataBean.getUser_id());
                                                    if (friend != null) {
                                                        friend.setIs_yhjf(dataBean.getIsIntyhjf());
                                                        FriendsCacheManager.saveSingle(friend);
                                                    }
                                                }
                                            });
                                            // The flag from the server decides whether
                                            // line_chatlist_fire is shown, the same rule setUpView
                                            // applied to the cached value.
                                            if (dataBean.getIsIntyhjf() == 1) {
                                                if (line_chatlist_fire!=null) {
                                                    line_chatlist_fire.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                if (line_chatlist_fire!=null) {
                                                    line_chatlist_fire.setVisibility(View.GONE);
                                                }
                                            }
                                        }

                                    }
                                }
                            } else {
                                showToast(jsonObject1.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        dismissLogdingDialog();
                        showToast("请求失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    dismissLogdingDialog();
                    if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                        LogUtils.e("BaseChatXFragment", "异常 result:" + ex.getMessage());
                    }
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
    /**
     * Maps text messages with special attributes to custom row types and presenters; every other
     * message gets type 0 and a null presenter, and so uses the default rows.
     */
    private final class CustomChatRowProvider implements EaseCustomChatRowProvider {

        @Override
        public int getCustomChatRowTypeCount() {
            // Reports 14 custom types to the adapter; the ids returned below are 1 to 6 and 9.
            return 14;
        }

        @Override
        public int getCustomChatRowType(EMMessage message) {
            // Only text messages are inspected. Voice and video call records are checked first,
            // and their direction picks the sent or received type.
            if (message.getType() == EMMessage.Type.TXT) {
                if (message.getBooleanAttribute("is_voice_call", false)) {
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE_CALL : MESSAGE_TYPE_SENT_VOICE_CALL;
                } else if (message.getBooleanAttribute("is_video_call", false)) {
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO_CALL : MESSAGE_TYPE_SENT_VIDEO_CALL;
                }
                // Recall flags, shake flags and the shake and removal type values all map to
                // MESSAGE_TYPE_RECALL.
                if (message.getBooleanAttribute("message_recall", false) || message.getBooleanAttribute("SHAKEASHAKE", false)
                        || "EMSHAKEASHAKE".equals(message.getStringAttribute("type", "")) || message.getBooleanAttribute("message_recall", false) || message.getBooleanAttribute("SHAKEASHAKE", false)
                        || "EMREMOBVEPSO".equals(message.getStringAttribute("type", ""))) {
                    return MESSAGE_TYPE_RECALL;
                } else if (!"".equals(message.getStringAttribute("conferenceId", ""))) {
                    // Any non-empty conferenceId makes a conference invite; otherwise an
                    // em_conference_op of "invite" makes a live invite.
                    return MESSAGE_TYPE_CONFERENCE_INVITE;
                } else if ("invite".equals(message.getStringAttribute("em_conference_op", ""))) {
                    return MESSAGE_TYPE_LIVE_INVITE;
                }
            }

            // Type 0 means no custom row.
            return 0;
        }

        @Override
        public EaseChatRowPresenter getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
            // Must agree with getCustomChatRowType: each message that gets a custom type here also
            // gets a matching presenter.
            if (message.getType() == EMMessage.Type.TXT) {
                if (message.getBooleanAttribute("is_voice_call", false) || message.getBooleanAttribute("is_video_call", false)) {
                    return new EaseChatVoiceCallPresenter();
                }
                // Recall and shake notices use the recall presenter. Because this check runs
                // first, the removal check below is reached only for the "EMREMOBVEPSO" type.
                if (message.getBooleanAttribute("message_recall", false) || message.getBooleanAttribute("SHAKEASHAKE", false)
                        || "EMSHAKEASHAKE".equals(message.getStringAttribute("type", ""))) {
                    return new EaseChatRecallPresenter();
                }
                if (message.getBooleanAttribute("message_recall", false) || message.getBooleanAttribute("SHAKEASHAKE", false)
                        || "EMREMOBVEPSO".equals(message.getStringAttribute("type", ""))) {
                    return new EaseChatRemoveUserPresenter();
                }
                if (!"".equals(message.getStringAttribute("conferenceId", ""))) {
                    return new ChatRowConferenceInvitePresenter();
                } else if ("invite".equals(message.getStringAttribute("em_conference_op", ""))) {
                    return new ChatRowLivePresenter();
                }
            }
            // Returning null leaves the message to the built-in row presenters.
            return null;
        }
    }

}
