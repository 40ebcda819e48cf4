/*
 * Shows another user's profile: name, account number, alias, avatar and star mark. From it the
 * viewer can open a chat, start a voice call, enlarge the avatar or open the edit and settings
 * screens. onCreate fills the views from the local friends cache on a background thread. Each
 * onResume then calls update(), which fetches the profile from the server, keeps it in dataBean,
 * redraws the views and writes it back to the user and friend caches. The avatar, edit and
 * settings actions do nothing until a fetch has set dataBean, and the edit and settings actions
 * also require its friend flag. The screen listens on the event bus and closes when the shown user
 * is deleted as a friend.
 */
package com.talnoria.jpzkxlim.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.cache.FriendsCacheInfo;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.chatuidemo.cache.UserWebBean;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.chatuidemo.ui.VideoNewCallHXActivity;
import com.hyphenate.chatuidemo.ui.VoiceNewCallHXActivity;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseAvatarOptions;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseImageView;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.dialog.HeadDialog;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.AppManager;
import com.talnoria.jpzkxlim.utils.EventBusMessage;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ThreadTool;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.talnoria.jpzkxlim.view.IosPickBottomDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友资料页
 */
public class UserProfileXActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UserProfileXActivity";
    private HeaderView headerView;
    private IosPickBottomDialog iosPickBottomDialog;
    private LinearLayout line_userprofilex_view;
    private TextView tv_mine_name = null;
    private TextView tv_mine_alias = null;
    private TextView tv_mine_num = null;
    private EaseImageView iv_mine_head = null;
    private String user_id = "";
    private ImageView iv_user_star = null;
    /**
     * Latest server profile. It stays null until update() succeeds, and every handler that reads
     * it checks for null first, so taps before then are ignored.
     */
    private UserWebBean.DataBean dataBean = null;
    private LinearLayout line_userprofilex_editname = null;
    /**
     * Read from the launching intent and only passed on to ChatActivity; it is null when the
     * caller did not set it, as lauch does not.
     */
    private String groupidname = "";

    public static void lauch(Context context, String user_id) {
        Intent intent = new Intent();
        intent.setClass(context, UserProfileXActivity.class);
        intent.putExtra("username", user_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_userprofilex_new, null, false));
        // The user id arrives in the "username" extra that lauch sets.
        user_id = getIntent().getStringExtra("username");
        groupidname = getIntent().getStringExtra("groupidname");
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public void onClickBack() {
                finish();
            }

            @Override
            public void onClickSearch() {
            }

            @Override
            public void onClickSaveOrAdd(View view) {
                // Settings open only when a fetch has set dataBean and it marks the user as a
                // friend. Before the fetch, the tap does nothing.
                if (dataBean != null) {
                    if (!dataBean.IsFriend()) {
                        showToast("您需要先加好友！");
                    } else {
                        UserSetActivity.lauch(mActivity, dataBean);
                    }
                }
            }
        });

        tv_mine_name = (TextView) findViewById(R.id.tv_mine_name);
        tv_mine_alias = (TextView) findViewById(R.id.tv_mine_alias);
        tv_mine_num = (TextView) findViewById(R.id.tv_mine_num);
        iv_mine_head = (EaseImageView) findViewById(R.id.iv_mine_head);
        line_userprofilex_editname = (LinearLayout) findViewById(R.id.line_userprofilex_editname);
        line_userprofilex_editname.setOnClickListener(this);

        EaseAvatarOptions avatarOptions = EaseUI.getInstance().getAvatarOptions();
        // iv_mine_head is already typed as EaseImageView, so the instanceof test only rules out
        // null. Each option is applied only when it is non-zero, leaving the view's own setting
        // otherwise.
        if (avatarOptions != null && iv_mine_head instanceof EaseImageView) {
            EaseImageView avatarView = ((EaseImageView) iv_mine_head);
            if (avatarOptions.getAvatarShape() != 0)
                avatarView.setShapeType(avatarOptions.getAvatarShape());
            if (avatarOptions.getAvatarBorderWidth() != 0)
                avatarView.setBorderWidth(avatarOptions.getAvatarBorderWidth());
            if (avatarOptions.getAvatarBorderColor() != 0)
                avatarView.setBorderColor(avatarOptions.getAvatarBorderColor());
            if (avatarOptions.getAvatarRadius() != 0)
                avatarView.setRadius(avatarOptions.getAvatarRadius());
        }
        iv_user_star = (ImageView) findViewById(R.id.iv_user_star);
        iv_mine_head.setOnClickListener(this);
        findViewById(R.id.ll_send_message).setOnClickListener(this);
        findViewById(R.id.ll_send_video).setOnClickListener(this);
        // The cache read runs off the main thread and the view changes are posted back with
        // runOnUiThread. This gives a quick first display that update() overwrites later. Nothing
        // is shown if the user is not cached.
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                final FriendsCacheInfo cacheInfo = FriendsCacheManager.getFromCache(user_id);
                if (cacheInfo != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                tv_mine_name.setText(cacheInfo.getTarget_user_nickname());
                                tv_mine_num.setText("开心聊号:" + cacheInfo.getId_card());
                                String aliasname = setalias(cacheInfo.getUserId());
                                tv_mine_alias.setVisibility(View.GONE);
                                if (!TextUtils.isEmpty(aliasname)) {
                                    tv_mine_alias.setVisibility(View.VISIBLE);
                                    tv_mine_alias.setText("昵称:" + aliasname);
                                }
                                RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_set_head).dontAnimate();
                                Glide.with(mActivity).load(cacheInfo.getPortrait()).apply(options).into(iv_mine_head);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 显示图像对话框
     */
    private HeadDialog headDialog = null;

    /**
     * Only one avatar dialog is open at a time. headDialog stays non-null while it is shown and
     * the dismiss listener clears it, so further taps are ignored until it closes. A null portrait
     * shows nothing.
     */
    private void showHeadDialog(String head) {
        try {
            if (head != null && headDialog == null) {
                headDialog = new HeadDialog(this, head);
                headDialog.show();
                headDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        headDialog = null;
                    }
                });
                headDialog.setCanceledOnTouchOutside(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteFriend(EventBusMessage event) {
        // Event code 1638 carries the deleted friend's id as String data. Delivery depends on
        // isRegisteredEventBus returning true, and ThreadMode.MAIN lets finish run on the UI
        // thread.
        if (event != null && event.getCode() == 1638) {
            String friendId = (String) event.getData();
            if (friendId.equals(user_id)) {
                finish();
            }
        }
    }

    @Override
    protected boolean isRegisteredEventBus() {
        return true;
    }

    private String[] pickItem = new String[]{"语音通话"};

    /**
     * No dialog is shown. With a known user id the method goes straight to a voice call; otherwise
     * it shows a toast. The ll_send_video button ends up here.
     */
    private void showChooseDialog() {
        if (!TextUtils.isEmpty(user_id)) {
            startVoiceCall(user_id);
        } else {
            showToast("获取用户信息失败");
        }
    }

    /**
     * call voice
     */
    protected void startVoiceCall(String user_id) {
        // A call needs a live connection to the chat server, otherwise only a toast appears. The
        // call screen receives user_id as "username" and isComingCall set to false.
        if (!EMClient.getInstance().isConnected())
            Toast.makeText(mActivity, R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        else {
            startActivity(new Intent(mActivity, VoiceNewCallHXActivity.class).putExtra("username", user_id)
                    .putExtra("isComingCall", false));
        }
    }

    /**
     * 视频通话
     */
    protected void startVideoCall(String user_id) {
        if (!EMClient.getInstance().isConnected())
            Toast.makeText(mActivity, R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        else {
            startActivity(new Intent(mActivity, VideoNewCallHXActivity.class).putExtra("username", user_id)
                    .putExtra("isComingCall", false));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_mine_head:
                if (dataBean != null) {
                    showHeadDialog(dataBean.getPortrait());
                }
                break;
            case R.id.ll_send_video:
                showChooseDialog();
                break;
            case R.id.line_userprofilex_editname:
                if (dataBean != null) {
                    if (!dataBean.IsFriend()) {
                        showToast("您需要先加好友！");
                    } else {
                        ModifyUserActivity.lauch(mActivity, dataBean);
                    }
                }
                break;
            case R.id.ll_send_message://发送消息
                // ChatActivity.activityInstance is a static reference to a chat screen that is
                // still open. If that screen already chats with this user, closing this page is
                // enough to return to it. Otherwise that screen is handed to
                // AppManager.removeActivity before a new chat is opened.
                if (ChatActivity.activityInstance != null) {
                    if (ChatActivity.activityInstance.getToChatUsername().equals(user_id)) {
                        finish();
                    } else {
                        AppManager.getAppManager().removeActivity(ChatActivity.activityInstance);
                        // A chat opens when either the user id or the group name is set. If both
                        // are empty, this page stays open and nothing happens.
                        if (!TextUtils.isEmpty(user_id) || !TextUtils.isEmpty(groupidname)) {
                            startActivity(new Intent(mActivity, ChatActivity.class).putExtra("userId",
                                    user_id).putExtra("groupidname", groupidname));
                            finish();
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(user_id) || !TextUtils.isEmpty(groupidname)) {
                        startActivity(new Intent(mActivity, ChatActivity.class).putExtra("userId",
                                user_id).putExtra("groupidname", groupidname));
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the profile, including after returning from the edit
        // or settings screens started here.
        if (!TextUtils.isEmpty(user_id)) {
            update(user_id);
        }
    }

    public void update(String user_id) {
        String token = ShareTokenUtils.getToken(mActivity);
        // Without a stored token no request is made, and the views keep what the cache showed.
        if (!TextUtils.isEmpty(token)) {
            RequestService.Request req = RequestBuilderUtil.requestgetUserIdInfo(token, user_id);
            RequestService.getInstance(mActivity).requestData(req, new org.xutils.common.Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String s) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    dismissLogdingDialog();
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            // The body is parsed twice: first as a JSONObject to read "code",
                            // then, only for "200", with Gson into UserWebBean. Code "502" shows
                            // the server message and calls ToolsUtils.overdueLogin; any other code
                            // only shows the message. A body lacking these keys throws
                            // JSONException, which is only printed.
                            if ("200".equals(jsonObject1.getString("code"))) {
                                Gson gson = new Gson();
                                UserWebBean loginBean = gson.fromJson(result, UserWebBean.class);
                                if (loginBean != null && loginBean.getData() != null) {
                                    // Kept in the field so the click handlers and
                                    // upDateFriendCache can use it later.
                                    dataBean = loginBean.getData();
                                    if (dataBean != null) {
                                        tv_mine_name.setText(dataBean.getUser_name());
                                        tv_mine_num.setText(dataBean.getIdcard());
                                        String aliasname = setalias(dataBean.getUser_id());
                                        tv_mine_alias.setVisibility(View.GONE);
                                        if (!TextUtils.isEmpty(aliasname)) {
                                            tv_mine_alias.setVisibility(View.VISIBLE);
                                            tv_mine_alias.setText("昵称:" + aliasname);
                                        }
                                        RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_set_head).dontAnimate();
                                        try {
                                            Glide.with(mActivity).load(dataBean.getPortrait()).apply(options).into(iv_mine_head);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (tv_mine_name != null) {
                                            tv_mine_name.setText(dataBean.getUser_name());
                                        }
                                        // The star icon and the header's right icon appear only
                                        // for friends. For non-friends both are hidden, in line
                                        // with the friend checks in the click handlers.
                                        if (dataBean.IsFriend()) {
                                            if (dataBean.IsStar()) {
                                                iv_user_star.setVisibility(View.VISIBLE);
                                            } else {
                                                iv_user_star.setVisibility(View.GONE);
                                            }
                                            headerView.setRightIconVisible(true);
                                        } else {
                                            iv_user_star.setVisibility(View.GONE);
                                            headerView.setRightIconVisible(false);
                                        }
                                        // After the fresh profile is saved, the cached friend
                                        // entry is read back, its is_yhjf value is set from
                                        // getIsIntyhjf, and the entry is saved again. If the user
                                        // is not in the friends cache, that step is skipped.
                                        upDateFriendCache();
                                        FriendsCacheInfo friend = FriendsCacheManager.getFromCache(dataBean.getUser_id());
                                        if (friend != null) {
                                            friend.setIs_yhjf(dataBean.getIsIntyhjf());
                                            FriendsCacheManager.saveSingle(friend);
                                        }
                                    }
                                }
                            } else if ("502".equals(jsonObject1.getString("code"))) {
                                showToast(jsonObject1.getString("message"));
                                ToolsUtils.overdueLogin(mActivity);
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
                    // Errors only close the loading dialog and log the message; the views keep
                    // their current content.
                    dismissLogdingDialog();
                    if (ex != null) {
                        if (!TextUtils.isEmpty(ex.getMessage())) {
                            LogUtils.e(TAG, "异常 result:" + ex.getMessage());
                        }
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
     * 将用户信息持久化
     */
    private void upDateFriendCache() {
        // Writes both the basic user record (id, name, portrait, id card) and the full friend
        // entry. setalias reads the friend entry back, as does the next onCreate.
        UserCacheManager.saveNum(dataBean.getUser_id(), dataBean.getUser_name(), dataBean.getPortrait(), dataBean.getId_card());
        FriendsCacheManager.save(dataBean);
    }

    //判断昵称
    private String setalias(String userid) {
        // Resolves the alias shown on the profile. A friends-cache entry takes priority, then the
        // EaseUser nickname. A blank id or no hit gives an empty result, and callers then hide the
        // alias line.
        String username = "";
        if (!TextUtils.isEmpty(userid)) {
            //用户id
            FriendsCacheInfo friendsCacheInfo = FriendsCacheManager.getFromCache(userid);
            if (friendsCacheInfo != null) {
                username = friendsCacheInfo.getUsername();
            } else {
                EaseUser easeUser = UserCacheManager.getEaseUser(userid);
                if (easeUser != null) {
                    username = easeUser.getNickname();
                }
            }
        }
        return username;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 23 with a "name" extra updates the shown name at once. onResume runs after
        // this callback and fetches the profile again.
        if (resultCode == 23 && data != null) {
            //重命名
            String name = data.getStringExtra("name");
            tv_mine_name.setText(name);
        }
    }
}
