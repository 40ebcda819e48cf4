/*
 * Shows one group member's profile and lets the viewer act on that member: enlarge the avatar,
 * open a chat, start a voice or video call, follow or unfollow, send a contact request, mute or
 * unmute, remove them from the group, or edit their group nickname. onCreate gets the group id and
 * user id from the intent, binds the views, and calls updateUser. updateUser stores the member's
 * data in userdataBean, sets isshield and addType, and shows or hides each control based on the
 * viewer's role in groupAdminBean and the member's role. Each action sends its own request through
 * RequestService. After a successful remove or mute change, the screen returns
 * RESULT_CODE_GROUPPRO with extra "code" (1 for remove, 2 for a mute change) and finishes.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.GroupListManager;
import com.hyphenate.chatuidemo.cache.GroupWebBean;
import com.hyphenate.chatuidemo.cache.GusNCacheManager;
import com.hyphenate.chatuidemo.cache.UserWebBean;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.chatuidemo.ui.VideoNewCallHXActivity;
import com.hyphenate.chatuidemo.ui.VoiceNewCallHXActivity;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseAvatarOptions;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.easeui.widget.EaseImageView;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.GroupUserBean;
import com.talnoria.jpzkxlim.bean.GroupUserListBean;
import com.talnoria.jpzkxlim.dialog.HeadDialog;
import com.talnoria.jpzkxlim.dialog.PublicDialog;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.AppManager;
import com.talnoria.jpzkxlim.utils.CountDownTimerUtils;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ThreadTool;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.utils.UserUtils;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.talnoria.jpzkxlim.view.SwitchButton;
import com.vondear.rxtools.view.dialog.RxDialogChoose;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * The activity is its own click listener. onClick picks the action by view id, so any view given
 * this listener must have a case there or its click is ignored.
 */
public class GroupProfileXActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_mine_name = null;
    private TextView tv_mine_num = null;
    private EaseImageView iv_mine_head = null;
    private HeaderView header_view;
    private RelativeLayout btn_grouppro_shield = null;
    private TextView tv_grouppro_shield = null;
    private RelativeLayout btn_grouppro_kick = null;
    private RelativeLayout rl_joinmode, rl_chagequnname;
    private SwitchButton switch_qgz;
    private LinearLayout btn_grouppro_addtxl, btn_grouppro_sendmsg, ll_send_video;
    private EMMessage message = null;//消息对象
    /**
     * The viewer's own standing in the group, read from the intent extra "GroupWebBean.DataBean".
     * It supplies the group-type flag, the admin and manager flags and the follow list. When it is
     * null, updateUser takes the ordinary-member path and hides the moderation controls.
     */
    private GroupWebBean.DataBean groupAdminBean = null;//判断群主和管理员
    /**
     * Set in updateUser from the member's mute end time, and set back to false when the countdown
     * finishes. shieldDialog reads it to choose between the unmute confirmation and the mute-time
     * screen.
     */
    private boolean isshield = false;//是否禁言
    /**
     * groupid and userid start as empty strings, not null. The TextUtils.isEmpty checks before
     * requests and navigation then simply skip when no id could be resolved.
     */
    private String groupid = "";
    private String userid = "";
    /**
     * Created when the activity is constructed, so it posts to the main thread. setUpGroupChat
     * uses it for its delayed broadcast.
     */
    private Handler mhandler = new Handler();
    /**
     * Null until updateUser succeeds. The avatar click, the remove click and addFrindldate all
     * depend on it, so the avatar and remove clicks do nothing before the member data has loaded.
     */
    private GroupUserBean.DataBean userdataBean = null;
    private LinearLayout line_userprofilex_view, line_view_one;
    /**
     * currentType is the label from UserUtils.getAddType(addtype), used in the refusal toast.
     * addtype is the intent extra "addtype" (default 0). addType says whether this member accepts
     * contact requests made that way, and it stays false until updateUser sets it.
     */
    private String currentType;
    private int addtype;
    private boolean addType;
    Boolean isCheckFollow;
    private TextView tv_mine_alias = null;
    private TextView tv_visit;
    private TextView tv_invitername;//邀请
    private static final String TAG = "GroupProfileXActivity";
    /**
     * Returned to the caller with the extra "code". The value is 1 after a member is removed and 2
     * after a mute change.
     */
    public static final int RESULT_CODE_GROUPPRO = 0x029a;//666
    /**
     * Request code for SetStopSpeakTimeActivity. onActivityResult handles it only when the result
     * code returned is this same value.
     */
    public static final int IS_STOP_SPEAK = 0x065;//101
    /**
     * Each dialog field is non-null only while its dialog is on screen. The dismiss listeners
     * reset them to null, and the null checks before creating a dialog stop a second copy from
     * stacking on a repeated tap.
     */
    private RxDialogChoose dialogChooseImage = null;
    private HeadDialog headDialog = null;
    private PublicDialog douDialog = null;
    private PublicDialog shieldDialog = null;
    private PublicDialog dialogexit = null;
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an intent there are no ids to show, so the screen closes at once.
        if (getIntent() == null) {
            finish();
        } else {
            // A chat message takes priority: its recipient is used as the group and its sender as
            // the member. The member-list bean is used only when the message is missing or has an
            // empty to/from field.
            message = getIntent().getParcelableExtra("message");
            GroupUserListBean.DataBean groupdataBean = (GroupUserListBean.DataBean) getIntent().getSerializableExtra("GroupUserListBean.DataBean");
            groupAdminBean = (GroupWebBean.DataBean) getIntent().getSerializableExtra("GroupWebBean.DataBean");
            addtype = getIntent().getIntExtra("addtype", 0);
            if (message != null && !TextUtils.isEmpty(message.getTo()) && !TextUtils.isEmpty(message.getFrom())) {//聊天信息进入
                groupid = message.getTo();
                userid = message.getFrom();
            } else if (groupdataBean != null) {//群成员列表信息进入
                groupid = groupdataBean.getGroup_id();
                userid = groupdataBean.getUser_id();
            }
            View mView = LayoutInflater.from(this).inflate(R.layout.activity_groupprofilex, null, false);
            setContentView(mView);
            tv_visit = findViewById(R.id.tv_visit);
            tv_mine_name = findViewById(R.id.tv_mine_name);
            tv_mine_num = findViewById(R.id.tv_mine_num);
            tv_mine_alias = findViewById(R.id.tv_mine_alias);
            iv_mine_head = findViewById(R.id.iv_mine_head);
            header_view = findViewById(R.id.header_view);
            rl_joinmode = findViewById(R.id.rl_joinmode);
            tv_invitername = findViewById(R.id.tv_invitername);
            rl_chagequnname = findViewById(R.id.rl_chagequnname);
            btn_grouppro_addtxl = findViewById(R.id.btn_grouppro_addtxl);
            btn_grouppro_sendmsg = findViewById(R.id.btn_grouppro_sendmsg);
            ll_send_video = findViewById(R.id.ll_send_video);

            //配置信息
            EaseAvatarOptions avatarOptions = EaseUI.getInstance().getAvatarOptions();
            if (avatarOptions != null && iv_mine_head instanceof EaseImageView) {
                EaseImageView avatarView = ((EaseImageView) iv_mine_head);
            }
            iv_mine_head.setOnClickListener(this);
            btn_grouppro_sendmsg.setOnClickListener(this);
            ll_send_video.setOnClickListener(this);
            btn_grouppro_shield = findViewById(R.id.btn_grouppro_shield);
            tv_grouppro_shield = findViewById(R.id.tv_grouppro_shield);
            btn_grouppro_kick = findViewById(R.id.btn_grouppro_kick);
            findViewById(R.id.rl_switch_grouppro).setOnClickListener(this);
            switch_qgz = findViewById(R.id.switch_qgz);
            btn_grouppro_shield.setOnClickListener(this);
            btn_grouppro_kick.setOnClickListener(this);
            line_userprofilex_view = findViewById(R.id.line_grouppro_view);
            line_view_one = findViewById(R.id.line_grouppro_view_one);
            btn_grouppro_addtxl.setOnClickListener(this);
            // The member request is made only when both ids are known. Otherwise the views keep
            // their layout defaults and no role-based visibility is applied.
            if (!TextUtils.isEmpty(groupid) && !TextUtils.isEmpty(userid)) {
                updateUser(groupid, userid);
            }
            // Registers this screen with AppManager by group id, alongside the finishActivity
            // calls that other screens and initSendMsg use to close screens.
            AppManager.getAppManager().addActivityGroupid(this);

            // The switch reports its new checked state. true sends a follow request and false
            // sends an unfollow request for this member in this group.
            switch_qgz.setOnClickListener(new SwitchButton.OnClickListener() {
                @Override
                public void onClick(SwitchButton view, boolean isChecked) {
                    isFocus(groupid, userid, isChecked);
                }
            });
            header_view.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
                @Override
                public void onClickBack() {
                    finish();
                }

                @Override
                public void onClickSearch() {
                }

                @Override
                public void onClickSaveOrAdd(View view) {
                }
            });
        }
    }

    /**
     * 弹出语音通话、视频通话选择
     */
    private void showChooseDialog() {
        // The dialog is built only when none is showing. Confirm starts a voice call and cancel
        // starts a video call, each only if userid is known.
        if (dialogChooseImage == null) {
            dialogChooseImage = new RxDialogChoose(mActivity, RxDialogChoose.LayoutType.NO_TITLE);
            dialogChooseImage.setOnInterface(new RxDialogChoose.OnInterface() {
                @Override
                public void doConfirm() {
                    if (!TextUtils.isEmpty(userid)) {
                        startVoiceCall(userid);
                    }
                }

                @Override
                public void doCancel() {
                    if (!TextUtils.isEmpty(userid)) {
                        startVideoCall(userid);
                    }
                }
            });
            dialogChooseImage.show();
            // The dismiss listener clears the field, so the next call builds a new dialog instead
            // of reusing a dismissed one.
            dialogChooseImage.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogChooseImage = null;
                }
            });
        }
    }

    /**
     * make a voice call
     */
    protected void startVoiceCall(String user_id) {
        // Outgoing calls need a live connection to the chat server. If it is not connected, only a
        // toast is shown and no call screen opens.
        if (!EMClient.getInstance().isConnected())
            Toast.makeText(mActivity, R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        else {
            // isComingCall=false opens the call screen as an outgoing call to the given username.
            startActivity(new Intent(mActivity, VoiceNewCallHXActivity.class).putExtra("username", user_id)
                    .putExtra("isComingCall", false));
        }
    }

    /**
     * make a video call
     */
    protected void startVideoCall(String user_id) {
        if (!EMClient.getInstance().isConnected())
            Toast.makeText(mActivity, R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        else {
            startActivity(new Intent(mActivity, VideoNewCallHXActivity.class).putExtra("username", user_id)
                    .putExtra("isComingCall", false));
        }
    }

    /**
     * 通讯录头像放大 头像显示
     */
    private void showHeadDialog(String head) {
        try {
            // Nothing happens when there is no portrait URL or an enlarged-avatar dialog is
            // already showing. The try/catch keeps a failure while building or showing the dialog
            // from reaching the click handler.
            if (head != null && headDialog == null) {
                headDialog = new HeadDialog(this, head);
                headDialog.show();
                headDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        headDialog = null;
                    }
                });
                // Tapping outside the enlarged avatar closes it, which in turn clears headDialog
                // through the dismiss listener.
                headDialog.setCanceledOnTouchOutside(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_mine_head:
                if (userdataBean != null)
                    showHeadDialog(userdataBean.getPortrait());
                break;
            //禁言
            case R.id.btn_grouppro_shield:
                shieldDialog();
                break;
            //踢出
            case R.id.btn_grouppro_kick:
                if (userdataBean != null) {
                    setTiAdmin(userdataBean);
                }
                break;
            //加入通讯录
            case R.id.btn_grouppro_addtxl:
                if (!TextUtils.isEmpty(userid)) {
                    // The contact request is sent only when updateUser found that this member
                    // accepts requests via the current add type. Otherwise a toast names the
                    // refused add type.
                    if (addType) {
                        addFrinds(userid);
                    } else {
                        showToast("用户不允许通过" + currentType + "方式添加");
                    }
                }
                break;
            //发消息
            case R.id.btn_grouppro_sendmsg:
                initSendMsg();
                break;
            case R.id.ll_send_video:
                // This control goes through initSendvideo, which calls startVoiceCall.
                initSendvideo();
                break;
            case R.id.left_layout:
                finish();
                break;
        }
    }

    // 发起语音通话
    private void initSendvideo() {
        if (!TextUtils.isEmpty(userid)) {
            startVoiceCall(userid);
        }
    }

    /*
聊天
*/
    private void initSendMsg() {
        // The group details, chat and member-list screens are closed first so that the new chat
        // does not sit on top of them. They are closed even when userid is empty, in which case no
        // chat opens and this screen stays.
        AppManager.getAppManager().finishActivity(GroupDetailsXActivity.class);
        AppManager.getAppManager().finishActivity(ChatActivity.class);
        AppManager.getAppManager().finishActivity(GroupMemberActivity.class);

        if (!TextUtils.isEmpty(userid)) {
            Intent intent = new Intent(mActivity, ChatActivity.class);
            intent.putExtra("userId", userid);
            // Before the member data loads, the chat opens with isfriend=false and a null group
            // nickname.
            intent.putExtra("isfriend", userdataBean != null && userdataBean.getIsfriend());
            intent.putExtra("groupidname", userdataBean != null ? userdataBean.getGroupnickname() : null);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 踢出群
     */
    private void setTiAdmin(final GroupUserBean.DataBean userdataBean) {
        // The parameter shadows the field of the same name. The dialog shows the group nickname,
        // while the name sent with the request is chosen inside doConfirm.
        if (douDialog == null) {
            douDialog = new PublicDialog(mActivity, "温馨提示", "确定要移除群成员'" + userdataBean.getGroup_user_nickname() + "'吗?");
            douDialog.setClicklistener(new PublicDialog.OnListener() {
                @Override
                public void doConfirm() {
                    if (!TextUtils.isEmpty(userid)) {
                        // The name falls back in order: friend name, then group nickname, then
                        // user name. For example, an empty friend name and the nickname "Lee" give
                        // "Lee".
                        String strName = "";
                        if (!TextUtils.isEmpty(userdataBean.getFriend_name())) {
                            strName = userdataBean.getFriend_name();
                        } else if (!TextUtils.isEmpty(userdataBean.getGroup_user_nickname())) {
                            strName = userdataBean.getGroup_user_nickname();
                        } else {
                            strName = userdataBean.getUser_name();
                        }
                        delGroupUser(groupid, userid, strName);
                    }
                }

                @Override
                public void doCancel() {

                }
            });
            douDialog.show();
            douDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    douDialog = null;
                }
            });
        }
    }

    /**
     * 禁言 取消禁言
     */
    private void shieldDialog() {
        // When the member is muted, only a confirmation dialog for unmuting is shown. Otherwise
        // SetStopSpeakTimeActivity opens to choose a mute duration, and its answer comes back
        // through onActivityResult with IS_STOP_SPEAK.
        if (isshield) {
            if (shieldDialog == null) {
                shieldDialog = new PublicDialog(mActivity, "温馨提示", "确定要取消禁言吗?");
                shieldDialog.setClicklistener(new PublicDialog.OnListener() {
                    @Override
                    public void doConfirm() {
                        if (!TextUtils.isEmpty(userid)) {
                            setCancelStopSpeak();
                        }
                    }

                    @Override
                    public void doCancel() {

                    }
                });
                shieldDialog.show();
                shieldDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        shieldDialog = null;
                    }
                });
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(this, SetStopSpeakTimeActivity.class);
            intent.putExtra("groupId", groupid);
            intent.putExtra("userId", userid);
            startActivityForResult(intent, IS_STOP_SPEAK);
        }


    }

    /**
     * 取消禁言
     */
    private void setCancelStopSpeak() {
        // Nothing is sent without a token. The loading dialog opens before the request, and each
        // shown branch of onSuccess and onError closes it.
        final String token = ShareTokenUtils.getToken(this);
        if (!TextUtils.isEmpty(token)) {
            showLogdingDialog("设置中...");
            RequestService.Request req = RequestBuilderUtil.requestCancelStopSpeak(token, groupid, userid);
            RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optString returns an empty string when "code" is missing, so such a
                        // reply goes to the failure branch instead of throwing.
                        if ("200".equals(jsonObject.optString("code"))) {
                            //取消禁言成功
                            dismissLogdingDialog();
                            // The group is told through a command message with "2" before the
                            // screen closes, so other clients learn of the unmute.
                            sentShiele(userid, "2");
                            Intent intent = new Intent();
                            intent.putExtra("code", 2);
                            setResult(RESULT_CODE_GROUPPRO, intent);
                            finish();
                        } else {
                            dismissLogdingDialog();
                            showToast(jsonObject.getString("message"));
                            // On failure the label is set back to the unmute text, because the
                            // member is still muted.
                            tv_grouppro_shield.setText("取消禁言");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    dismissLogdingDialog();
                    showToast("请求失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Loads a user by id and fills the name, avatar and, for viewers whose group flags allow it,
     * the id-card number. Without a token, the name and number are blanked and the default avatar
     * is shown instead.
     */
    public void update(String user_id) {
        String token = ShareTokenUtils.getToken(mActivity);
        if (TextUtils.isEmpty(token)) {
            tv_mine_name.setText("");
            tv_mine_num.setText("");
            iv_mine_head.setImageResource(R.mipmap.ic_set_head);
        } else {
            showLogdingDialog("加载中,请稍后");
            RequestService.Request req = RequestBuilderUtil.requestgetUserIdInfo(token, user_id);
            RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    dismissLogdingDialog();
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if ("200".equals(jsonObject.getString("code"))) {
                                Gson gson = new Gson();
                                UserWebBean loginBean = gson.fromJson(result, UserWebBean.class);
                                if (loginBean != null && loginBean.getData() != null) {
                                    UserWebBean.DataBean dataBean = loginBean.getData();
                                    // The id-card number is shown only when groupAdminBean exists
                                    // and at least one of its group-type, admin or manager flags
                                    // is set.
                                    if (groupAdminBean != null && (groupAdminBean.getGrouptype() || groupAdminBean.getIsadmin() || groupAdminBean.getIsmanager()))
                                        tv_mine_num.setText(dataBean.getIdcard());
                                    RequestOptions options = new RequestOptions()
                                            .placeholder(R.mipmap.ic_set_head)
                                            .dontAnimate();
                                    try {
                                        Glide.with(mActivity)
                                                .load(dataBean.getPortrait()).apply(options) //头像图片
                                                .into(iv_mine_head);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (tv_mine_name != null) {
                                        tv_mine_name.setText(dataBean.getUser_name());
                                    }
                                }
                            } else {
                                showToast(jsonObject.getString("message"));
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
    }

    /**
     * 踢出群成员
     */
    private void delGroupUser(String groupid, String ids, final String username) {
        // Without a token there is no request, and the call only makes sure no loading dialog is
        // left open.
        String token = ShareTokenUtils.getToken(this);
        if (TextUtils.isEmpty(token)) {
            dismissLogdingDialog();
        } else {
            showLogdingDialog("踢出中,请稍后");
            RequestService.Request req = RequestBuilderUtil.requestdelGroup(token, groupid, ids);
            RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    dismissLogdingDialog();
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if ("200".equals(jsonObject.getString("code"))) {
                                // The cached member count goes down by one. For example, a stored
                                // "12" becomes "11". An empty stored count is treated as 0.
                                String strnum = GroupListManager.getGroupSize(groupid);
                                int oldnum = 0;
                                if (!TextUtils.isEmpty(strnum))
                                    oldnum = Integer.parseInt(strnum);
                                int newnum = oldnum - 1;
                                GroupListManager.saveGroupSize(groupid, String.valueOf(newnum));
                                // The removed user is also dropped from the group's cached member
                                // data, so lists built from the cache stop showing them.
                                GusNCacheManager.deleGroupUsSS(groupid, ids);
                                //成功
                                Intent intent = new Intent();
                                // code 1 tells the caller a member was removed, and the screen
                                // closes.
                                intent.putExtra("code", 1);
                                setResult(RESULT_CODE_GROUPPRO, intent);
                                finish();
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
    }

    /**
     * 禁言 取消禁言  发透传消息通知群
     */
    private void sentShiele(final String userid, final String isShield) {
        // The command message is built and sent off the UI thread through
        // ThreadTool.I().executeSafe. Any exception from the chat SDK is printed and does not
        // reach the caller.
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                try {
                    // The group-chat command carries the action name as both the body action and
                    // the "type" attribute, plus the affected user, the group id and the mute
                    // flag. The only caller here passes "2" after an unmute.
                    EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                    EMCmdMessageBody cmdBody = new EMCmdMessageBody("EMisStopTalk");
                    cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
                    cmdMsg.setAttribute("type", "EMisStopTalk");
                    cmdMsg.setAttribute("userid", userid);
                    cmdMsg.setAttribute("id", groupid);
                    cmdMsg.setAttribute("EMisStopTalk", isShield);
                    cmdMsg.setTo(groupid);
                    cmdMsg.addBody(cmdBody);
                    EMClient.getInstance().chatManager().sendMessage(cmdMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加关注或者取关
     */
    private void isFocus(String groupid, String ids, boolean istype) {
        String token = ShareTokenUtils.getToken(this);
        if (TextUtils.isEmpty(token)) {
            dismissLogdingDialog();
        } else {
            RequestService.Request req;
            // istype selects the request: true follows, false unfollows. Both use the same
            // callback.
            if (istype) {
                showLogdingDialog("关注中,请稍后...");
                req = RequestBuilderUtil.requestsetFocus(token, groupid, ids);
            } else {
                showLogdingDialog("取消关注,请稍后...");
                req = RequestBuilderUtil.requestcancelFocus(token, groupid, ids);
            }
            // If the request builder returns null, the loading dialog is closed and nothing is
            // sent.
            if (req == null) {
                dismissLogdingDialog();
            } else {
                RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String result) {
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLogdingDialog();
                        LogUtils.e(TAG, result);
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String code = jsonObject.getString("code");
                                // On 200, the other screens are told through the delayed
                                // "GroupChat.Focus" broadcast.
                                if ("200".equals(jsonObject.getString("code"))) {
                                    setUpGroupChat();
                                } else if ("501".equals(jsonObject.getString("code"))) {
                                    int dataValue = jsonObject.getInt("data");
                                    switch_qgz.setChecked(dataValue == 1 ? true : false);
                                    setUpGroupChat();
                                    showToast(jsonObject.getString("message"));
                                } else {
                                    showToast(jsonObject.getString("message"));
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
        }
    }

    private void setUpGroupChat() {
        try {
            // The "GroupChat.Focus" broadcast goes out 1000 ms after the call, on the main thread
            // through mhandler.
            mhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("GroupChat.Focus");
                    sendBroadcast(intent);
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up most of this screen. It stores the member data, works out the add and mute state,
     * and sets every role-dependent control. Both ids must be non-empty (onCreate checks this).
     * Without a token, nothing is requested.
     */
    public void updateUser(final String groupid, final String usernameid) {
        String token = ShareTokenUtils.getToken(this);
        if (!TextUtils.isEmpty(token)) {
            RequestService.Request req = RequestBuilderUtil.requestGroupUser(token, groupid, usernameid);
            RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if ("200".equals(jsonObject.getString("code"))) {
                                Gson gson = new Gson();
                                final GroupUserBean loginBean = gson.fromJson(result, GroupUserBean.class);
                                if (loginBean != null && loginBean.getData() != null) {
                                    userdataBean = loginBean.getData();
                                    // currentType and addType are set together with userdataBean,
                                    // so the contact-request click can rely on userdataBean once
                                    // addType is true.
                                    currentType = UserUtils.getAddType(addtype);
                                    addType = UserUtils.getAddType(addtype, userdataBean);

                                    RequestOptions options = new RequestOptions()
                                            .placeholder(R.mipmap.ic_set_head)
                                            .dontAnimate();
                                    try {
                                        Glide.with(mActivity)
                                                .load(userdataBean.getPortrait()).apply(options) //头像图片
                                                .into(iv_mine_head);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The switch is cleared first, then checked only if the
                                    // viewer's follow list contains an entry whose target user id
                                    // equals this member's id. An empty or missing list leaves it
                                    // off.
                                    switch_qgz.setChecked(false);//初始化
                                    if (!TextUtils.isEmpty(userid) && groupAdminBean != null && groupAdminBean.getFocusList() != null && groupAdminBean.getFocusList().size() > 0) {
                                        List<GroupWebBean.FocusBean> focusBeans = groupAdminBean.getFocusList();
                                        for (GroupWebBean.FocusBean focusBean : focusBeans) {
                                            if (focusBean.getTarget_user_id().equals(userid)) {
                                                switch_qgz.setChecked(true);
                                                break;
                                            }
                                        }
                                    }

                                    if (userdataBean != null) {
                                        // A mute end time of 0 means not muted. Otherwise the
                                        // member is muted while now is before the end. For
                                        // example, now 1000 and end 1600 give 1000-1600 < 0, so
                                        // true.
                                        isshield = userdataBean.getJinyan_time_end() == 0 ? false : userdataBean.getNow_time() - userdataBean.getJinyan_time_end() < 0;
                                    }

                                    if (tv_mine_name != null)
                                        tv_mine_name.setText(userdataBean.getGroupnickname());

                                    if(tv_mine_alias!=null&&userdataBean!=null&&!TextUtils.isEmpty(userdataBean.getUser_name())){
                                        tv_mine_alias.setText("昵称:"+userdataBean.getUser_name());
                                    }

                                    // The id-card number is filled whenever groupAdminBean exists.
                                    // In the non-admin branch below, its visibility then depends
                                    // on friendship.
                                    if (groupAdminBean != null)
                                        tv_mine_num.setText(userdataBean.getIdcard());

                                    final String user_name = userdataBean.getUser_name();
                                    // The listener captures the nickname at load time but reads
                                    // the current group nickname on each click. It opens the
                                    // editor with request code 0xD4 only when that nickname is
                                    // non-empty.
                                    rl_chagequnname.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!TextUtils.isEmpty(userdataBean.getGroupnickname()))
                                                EditGroupNameActivity.lauch(mActivity, groupid, userid, user_name, 0xD4, userdataBean.getGroupnickname());

                                        }
                                    });
                                    // Inviter names longer than 8 characters are cut. For example,
                                    // "abcdefghij" (10 characters) is shown as "abcdefgh...".
                                    if (userdataBean != null && !userdataBean.getIs_admin() && !TextUtils.isEmpty(userdataBean.getInv_name())) {
                                        if (userdataBean.getInv_name().length() > 8) {
                                            tv_invitername.setText("通过”" + userdataBean.getInv_name().substring(0, 8) + "...“邀请进群");
                                        } else {
                                            tv_invitername.setText("通过”" + userdataBean.getInv_name() + "“邀请进群");
                                        }
                                    }

                                    // When the member is the admin, the join-mode row and the mute
                                    // and remove buttons are hidden. Later blocks can show them
                                    // again, for example through isMineAdmin.
                                    if (userdataBean.getIs_admin()) {
                                        rl_joinmode.setVisibility(View.GONE);
                                        btn_grouppro_shield.setVisibility(View.GONE);
                                        btn_grouppro_kick.setVisibility(View.GONE);
                                    }

                                    // Both top-level branches apply nearly the same rules for a
                                    // viewer who is admin or manager. The difference is in who may
                                    // see contact and call controls when the viewer has no such
                                    // role.
                                    if (groupAdminBean != null && groupAdminBean.getGrouptype()) {
                                        if (groupAdminBean.getIsadmin() || groupAdminBean.getIsmanager()) {
                                            // isMineAdmin first shows all the moderation controls.
                                            // The checks below then hide them again for members
                                            // the viewer may not act on.
                                            isMineAdmin();
                                            // Same mute test as isshield. A muted member gets the
                                            // unmute label and a countdown to the end of the mute.
                                            if (userdataBean.getJinyan_time_end() == 0 ? false : userdataBean.getNow_time() - userdataBean.getJinyan_time_end() < 0) {
                                                tv_grouppro_shield.setText("取消禁言");
                                                startCountDown(userdataBean);
                                            } else {
                                                tv_grouppro_shield.setText("禁言");
                                            }

                                            if (!loginBean.getData().getIsfriend()) {
                                                btn_grouppro_addtxl.setVisibility(View.VISIBLE);
                                            } else {
                                                btn_grouppro_addtxl.setVisibility(View.GONE);
                                            }

                                            // The checks run in order, and each later match
                                            // overrides the visibility an earlier one set. For
                                            // example, a manager viewer looking at the admin ends
                                            // with the rename row shown and the join mode, mute
                                            // and remove controls hidden.
                                            if (groupAdminBean.getIsadmin() && userdataBean.getIsmanager()) {
                                                btn_grouppro_shield.setVisibility(View.GONE);
                                                btn_grouppro_kick.setVisibility(View.GONE);
                                            }
                                            if (groupAdminBean.getIsmanager() && userdataBean.getIsmanager()) {
                                                rl_chagequnname.setVisibility(View.VISIBLE);
                                                rl_joinmode.setVisibility(View.VISIBLE);
                                                btn_grouppro_shield.setVisibility(View.GONE);
                                                btn_grouppro_kick.setVisibility(View.GONE);
                                            }
                                            if (groupAdminBean.getIsmanager() && userdataBean.getIs_admin()) {
                                                rl_chagequnname.setVisibility(View.VISIBLE);
                                                btn_grouppro_shield.setVisibility(View.GONE);
                                                btn_grouppro_kick.setVisibility(View.GONE);
                                                rl_joinmode.setVisibility(View.GONE);
                                            }
                                        } else {
                                            // A viewer without an admin or manager role gets the
                                            // moderation and contact controls hidden, and the add
                                            // button is shown only to non-friends. The call,
                                            // message and visit controls are then shown again just
                                            // below.
                                            ispersor();
                                            if (loginBean.getData().getIsfriend()) {
                                                btn_grouppro_addtxl.setVisibility(View.GONE);
                                            } else {
                                                btn_grouppro_addtxl.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        // In this branch every viewer ends with the visit, message
                                        // and call controls visible, whatever ispersor hid above.
                                        tv_visit.setVisibility(View.VISIBLE);
                                        btn_grouppro_sendmsg.setVisibility(View.VISIBLE);
                                        ll_send_video.setVisibility(View.VISIBLE);
                                    } else {
                                        // When the group-type flag is false or groupAdminBean is
                                        // missing, an admin or manager viewer gets the same
                                        // controls as above.
                                        if (groupAdminBean != null && (groupAdminBean.getIsadmin() || groupAdminBean.getIsmanager())) {
                                            isMineAdmin();
                                            tv_visit.setVisibility(View.VISIBLE);
                                            ll_send_video.setVisibility(View.VISIBLE);
                                            btn_grouppro_sendmsg.setVisibility(View.VISIBLE);
                                            if (userdataBean.getJinyan_time_end() == 0 ? false : userdataBean.getNow_time() - userdataBean.getJinyan_time_end() < 0) {
                                                tv_grouppro_shield.setText("取消禁言");
                                                startCountDown(userdataBean);
                                            } else {
                                                tv_grouppro_shield.setText("禁言");
                                            }
                                            if (!loginBean.getData().getIsfriend()) {
                                                btn_grouppro_addtxl.setVisibility(View.VISIBLE);
                                            } else {
                                                btn_grouppro_addtxl.setVisibility(View.GONE);
                                            }
                                            if (groupAdminBean.getIsadmin() && userdataBean.getIsmanager()) {
                                                btn_grouppro_shield.setVisibility(View.GONE);
                                                btn_grouppro_kick.setVisibility(View.GONE);
                                            }
                                            if (groupAdminBean.getIsmanager() && userdataBean.getIsmanager()) {
                                                rl_chagequnname.setVisibility(View.VISIBLE);
                                                rl_joinmode.setVisibility(View.VISIBLE);
                                                btn_grouppro_shield.setVisibility(View.GONE);
                                                btn_grouppro_kick.setVisibility(View.GONE);
                                            }
                                            if (groupAdminBean.getIsmanager() && userdataBean.getIs_admin()) {
                                                rl_chagequnname.setVisibility(View.VISIBLE);
                                                btn_grouppro_shield.setVisibility(View.GONE);
                                                btn_grouppro_kick.setVisibility(View.GONE);
                                                rl_joinmode.setVisibility(View.GONE);
                                            }

                                        } else {//不是群主 版主 超级版主
                                            //隐藏
                                            ispersor();
                                            if (loginBean.getData().getIsfriend()) {
                                                tv_visit.setVisibility(View.VISIBLE);
                                                btn_grouppro_sendmsg.setVisibility(View.VISIBLE);
                                                ll_send_video.setVisibility(View.VISIBLE);
                                                tv_mine_num.setVisibility(View.VISIBLE);
                                            } else {
                                                tv_mine_num.setVisibility(View.GONE);
                                                btn_grouppro_addtxl.setVisibility(View.GONE);
                                            }

                                            //对方是群主或者管理员 && 不是好友
                                            if ((userdataBean.getIs_admin() || userdataBean.getIsmanager()) && !loginBean.getData().getIsfriend()) {
                                                tv_visit.setVisibility(View.VISIBLE);
                                                btn_grouppro_sendmsg.setVisibility(View.VISIBLE);
                                                ll_send_video.setVisibility(View.VISIBLE);
                                                btn_grouppro_addtxl.setVisibility(View.VISIBLE);
                                            }

                                        }
                                    }
                                    // Applied last, so a member without an inviter never shows the
                                    // join-mode row, whatever the role checks above set.
                                    if (TextUtils.isEmpty(userdataBean.getInv_name()))
                                        rl_joinmode.setVisibility(View.GONE);
                                }
                            } else if ("500".equals(jsonObject.getString("code"))) {
                                setIsExit();
                            } else if ("502".equals(jsonObject.getString("code"))) {
                                showToast(jsonObject.getString("message"));
                                ToolsUtils.overdueLogin(mActivity);
                            } else {
                                showToast(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A network error is only logged, so the screen keeps its layout defaults and
                    // the member data stays null.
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
    }

    private void startCountDown(GroupUserBean.DataBean userdataBean) {
        // The countdown starts only when the mute button is visible, which means the viewer can
        // act on this member. Otherwise the label just reads unmute.
        if (userdataBean != null && btn_grouppro_shield.getVisibility() != View.GONE) {
            // The remaining time is end minus now. For example, end 1600 and now 1000 give 600,
            // passed with a 1000 tick interval to the CountDownTimerUtils singleton and started
            // with restart().
            long finiTime = userdataBean.getJinyan_time_end() - userdataBean.getNow_time();
            CountDownTimerUtils.getInstance().initConutDown(finiTime, 1000, new CountDownTimerUtils.onCountDownTimerFinishCallBack() {
                @Override
                public void onFinish() {
                    // When the countdown ends, the label goes back to mute and isshield becomes
                    // false, so the next tap opens the mute-time screen.
                    tv_grouppro_shield.setText("禁言");
                    isshield = false;
                }

                @Override
                public void onTick(String residueTime) {
                    tv_grouppro_shield.setText("禁言结束剩余 " + residueTime);
                }
            }).restart();
        } else {
            tv_grouppro_shield.setText("取消禁言");
        }
    }

    //自己是群主、版主或超级版主
    public void isMineAdmin() {
        // Shows the viewer's moderation controls and the message button. It does not touch the
        // visit text, the call button or the add button, which callers set themselves.
        rl_chagequnname.setVisibility(View.VISIBLE);
        btn_grouppro_shield.setVisibility(View.VISIBLE);
        btn_grouppro_kick.setVisibility(View.VISIBLE);
        btn_grouppro_sendmsg.setVisibility(View.VISIBLE);
        rl_joinmode.setVisibility(View.VISIBLE);
    }

    //不是群主 版主 超级版主
    public void ispersor() {
        // Hides moderation, message, visit and call controls. It leaves the join-mode row and the
        // add button as they were, so callers must set those.
        rl_chagequnname.setVisibility(View.GONE);
        btn_grouppro_shield.setVisibility(View.GONE);
        btn_grouppro_kick.setVisibility(View.GONE);
        btn_grouppro_sendmsg.setVisibility(View.GONE);
        tv_visit.setVisibility(View.GONE);
        ll_send_video.setVisibility(View.GONE);
    }

    private void setIsExit() {
        // The dialog cannot be cancelled by tapping outside or by back, and both of its buttons
        // close this screen. A member the server cannot find therefore always leads out of the
        // profile.
        if (dialogexit == null) {
            dialogexit = new PublicDialog(mActivity, "温馨提示", "没有发现该用户信息!", "设置");
            dialogexit.setClicklistener(new PublicDialog.OnListener() {
                @Override
                public void doConfirm() {//设置
                    finish();
                }

                @Override
                public void doCancel() {//取消
                    finish();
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

    public void addFrinds(final String toAddUsername) {
        // Sending a request to oneself is refused with an alert before any dialog or request.
        if (EMClient.getInstance().getCurrentUser().equals(toAddUsername)) {
            new EaseAlertDialog(mActivity, R.string.not_add_myself).show();
            return;
        }
        final String user_id = toAddUsername;
        LogUtils.e(TAG, "toAddUsername:" + toAddUsername);
        // The progress dialog is stored in a field so the callbacks can close it. It cannot be
        // dismissed by tapping outside.
        progressDialog = new ProgressDialog(mActivity);
        String stri = getResources().getString(R.string.Is_sending_a_request);
        progressDialog.setMessage(stri);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The request is first recorded on the app server. Only when that succeeds does
        // onCompleted check the local contacts and send the SDK contact request.
        addFrindldate(user_id, new AddContXActivity.AddCallback() {
            @Override
            public void onCompleted() {
                // A member already in the local contact list gets an alert instead of a request:
                // one message if they are on the block list, another if they are simply a friend.
                if (DemoHelper.getInstance().getContactList().containsKey(toAddUsername)) {
                    //已在黑名单里
                    if (EMClient.getInstance().contactManager().getBlackListUsernames().contains(toAddUsername)) {
                        new EaseAlertDialog(mActivity, R.string.user_already_in_contactlist).show();
                    } else {
                        //已是好友，无需添加
                        new EaseAlertDialog(mActivity, R.string.This_user_is_already_your_friend).show();

                    }
                    progressDialog.dismiss();
                    return;
                }

                // 发送添加好友请求
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String s = getResources().getString(R.string.Add_a_friend);
                            EMClient.getInstance().contactManager().addContact(toAddUsername, s);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // mActivity is cleared in onDestroy, so the progress dialog is
                                    // dismissed only while the activity still exists.
                                    if (mActivity != null) {
                                        progressDialog.dismiss();
                                    }
                                    String s1 = getResources().getString(R.string.send_successful);
                                    Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_LONG).show();
                                }
                            });
                        } catch (final Exception e) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (mActivity != null) {
                                        progressDialog.dismiss();
                                    }
                                    String s2 = getResources().getString(R.string.Request_add_buddy_failure);
                                    // The failure toast adds the exception message after the fixed
                                    // failure text.
                                    Toast.makeText(getApplicationContext(), s2 + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            public void onError() {
                if (mActivity != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Records the friend request on the app server and reports through the callback. onCompleted
     * runs only on code 200. onError runs for any other code, an empty body, a body that is not
     * valid JSON or a network error.
     * Without a token no request is sent and neither callback runs.
     */
    private void addFrindldate(String target_user_id, final AddContXActivity.AddCallback delCallback) {
        String token = ShareTokenUtils.getToken(mActivity);
        if (!TextUtils.isEmpty(token)) {
            // Reads userdataBean without a null check. Its only caller is reached after addType
            // became true, which updateUser sets in the same step as userdataBean.
            RequestService.Request req = RequestBuilderUtil.requestApplyFor(token, target_user_id, userdataBean.getUser_name(), userdataBean.getGroupnickname());
            RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if ("200".equals(jsonObject.getString("code"))) {
                                if (delCallback != null) {
                                    delCallback.onCompleted();
                                }
                            } else {
                                if (delCallback != null) {
                                    delCallback.onError();
                                }
                                showToast(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (delCallback != null) {
                                delCallback.onError();
                            }
                            showToast("请求失败");
                        }
                    } else {
                        if (delCallback != null) {
                            delCallback.onError();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (delCallback != null) {
                        delCallback.onError();
                    }
                    if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                        LogUtils.e("UserWeb", "异常 result:" + ex.getMessage());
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
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e(TAG, "resultCode:" + resultCode + "~~~~requestCode:" + requestCode);
        int result = requestCode;
        // Results are handled only when the returned result code equals the request code. For
        // example, request 101 with result 101 is handled, while request 101 with result -1 is
        // ignored.
        if (result == resultCode) {
            switch (resultCode) {
                case IS_STOP_SPEAK://禁言 101
                    if (data != null && tv_grouppro_shield != null) {
                        int time = data.getIntExtra("time", 0);
                        // A duration of 0 means no mute was applied, so the screen stays open. Any
                        // other value means the mute is already set, so code 2 is returned and the
                        // screen closes.
                        if (time != 0) {
                            //调用禁言接口已经禁言成功
                            tv_grouppro_shield.setText("取消禁言");
                            Intent intent = new Intent();
                            intent.putExtra("code", 2);
                            setResult(RESULT_CODE_GROUPPRO, intent);
                            finish();
                        }
                    }
                    break;
                // 0xD4 (212) is the request code given to EditGroupNameActivity.lauch. A non-empty
                // "name" replaces the shown group nickname.
                case 0xD4:
                    if (data != null && tv_mine_name != null) {
                        if (tv_mine_name != null) {
                            String name = data.getStringExtra("name");
                            if (!TextUtils.isEmpty(name) && tv_mine_name != null) {
                                tv_mine_name.setText(name);
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // mActivity is cleared before the base class is destroyed. The contact-request callbacks
        // check it before closing the progress dialog.
        mActivity = null;
        super.onDestroy();
    }
}
