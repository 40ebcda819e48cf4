/*
 * Shows the settings screen for one group, opened by lauch with a group id and the group's server
 * data. From here the user can switch the group-wide shield on or off, dissolve the group, or open
 * two more group screens. The shield switch sends a request through RequestService; on success a
 * background task sends a group CMD message and a broadcast, then the UI thread sets the switch.
 * shieldState holds the last state the server confirmed, and each programmatic switch change sets
 * it first so the change listener sends no further request. Dissolving removes the group from the
 * local caches and the chat SDK, then closes the related screens.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.Constant;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.GroupCacheInfo;
import com.hyphenate.chatuidemo.cache.GroupListManager;
import com.hyphenate.chatuidemo.cache.GroupWebBean;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.dialog.PublicDialog;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.AppManager;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ThreadTool;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.suke.widget.SwitchButton;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class GroupAuthorityActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result codes that onActivityResult turns into a result for this screen's caller;
     * REQUEST_GROUPNAME is also the request code used to start GroupXStarActivity.
     */
    public static final int REQUEST_GROUPADMIN = 0x63;
    public static final int REQUEST_GROUPNAME = 0x65;
    private static final String TAG = "GroupAuthorityActivity";
    private String groupId = "";
    private RelativeLayout rl_switch_one = null;
    private RelativeLayout rl_switch_two = null;
    private RelativeLayout rl_switch_three = null;
    private RelativeLayout rl_switch_five = null;
    private SwitchButton switch_one = null;
    private SwitchButton switch_two = null;
    private String username = "";
    /**
     * Server data for the group, passed in by lauch; it may be null, in which case the dissolve
     * row stays hidden and the shield switch keeps its layout state.
     */
    private GroupWebBean.DataBean groupAdminBean = null;
    private PublicDialog dialogexit = null;
    /**
     * Last shield state confirmed by the server or read from groupAdminBean; the switch listener
     * compares against it so that programmatic setChecked calls send no request.
     */
    private boolean shieldState = false;

    /**
     * Starts this screen for a result with request code 0xE9, the same code onActivityResult later
     * passes to setResult; groupAdminBean travels as a Serializable extra.
     */
    public static void lauch(final Activity context, String groupId, GroupWebBean.DataBean groupAdminBean) {
        Intent intent = new Intent();
        intent.setClass(context, GroupAuthorityActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("GroupWebBean.DataBean", groupAdminBean);
        context.startActivityForResult(intent, 0xE9);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = this.getIntent().getStringExtra("groupId");
        groupAdminBean = (GroupWebBean.DataBean) this.getIntent().getSerializableExtra("GroupWebBean.DataBean");
        username = DemoHelper.getInstance().getCurrentUsernName();
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_auth_name, null, false));
        this.rl_switch_one = (RelativeLayout) findViewById(R.id.rl_switch_one);
        this.rl_switch_two = (RelativeLayout) findViewById(R.id.rl_switch_two);
        this.rl_switch_three = (RelativeLayout) findViewById(R.id.rl_switch_three);
        this.rl_switch_five = (RelativeLayout) findViewById(R.id.rl_switch_five);
        HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {

            @Override
            public void onClickBack() {
                finish();
            }

            @Override
            public void onClickSearch() {
            }

            @Override
            public void onClickSaveOrAdd(View v) {
            }
        });
        RelativeLayout exitGroup = (RelativeLayout) findViewById(R.id.btn_exitdel_group);
        // The dissolve row is shown only when the bean says the user is admin; with no bean it
        // stays hidden.
        if (groupAdminBean != null && groupAdminBean.getIsadmin()) {
            exitGroup.setVisibility(View.VISIBLE);
        } else {
            exitGroup.setVisibility(View.GONE);
        }
        exitGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty group id, as when the extra is missing, makes the tap do nothing.
                if (!TextUtils.isEmpty(groupId)) {
                    setIsDelExit();
                }

            }
        });


        this.switch_one = (SwitchButton) findViewById(R.id.switch_one);
        this.switch_two = (SwitchButton) findViewById(R.id.switch_two);
        // Reads the switch's initial layout state before the listener is attached, so the listener
        // starts from a matching baseline.
        this.shieldState = this.switch_two.isChecked();
        this.rl_switch_three.setOnClickListener(this);

        this.switch_two.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Only a change away from shieldState reaches the server; any callback from a
                // programmatic setChecked matches shieldState and is dropped.
                if (!TextUtils.isEmpty(groupId) && isChecked != shieldState) {
                    setSheild(groupId, isChecked);
                }
            }
        });
        if (groupAdminBean != null) {
            // Managers lose the two rows; the click listener on rl_switch_five is still set, but a
            // view set to GONE takes no taps.
            if (groupAdminBean.getIsmanager()) {
                rl_switch_three.setVisibility(View.GONE);
                rl_switch_five.setVisibility(View.GONE);
            }
        }
        rl_switch_five.setOnClickListener(this);
        // Both the initial switch state and the receiver need a group id; with none, the receiver
        // is never registered, and the unregister call in onDestroy throws into its empty catch.
        if (!TextUtils.isEmpty(groupId)) {
            upIsopen(groupId);
            registerMessageReceiver();
        }
    }

    private void setIsDelExit() {
        // Only one confirm dialog exists at a time: repeated taps while it shows do nothing, and
        // the dismiss listener clears the reference so the next tap builds a new one.
        if (dialogexit == null) {
            dialogexit = new PublicDialog(mActivity, "温馨提示", "确定要解散群吗?");
            dialogexit.setClicklistener(new PublicDialog.OnListener() {
                @Override
                public void doConfirm() {
                    delGroud();
                }

                @Override
                public void doCancel() {
                }
            });
            dialogexit.show();
            dialogexit.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogexit = null;
                }
            });
        }
    }

    /**
     * Asks the server to dissolve the group, and does nothing without both a token and a group id.
     * On code 200 the local state is cleared on a worker thread and the screens are closed on the
     * UI thread. Other codes show the server message, and network errors only close the progress
     * dialog and log.
     */
    public void delGroud() {
        String token = ShareTokenUtils.getToken(mActivity);
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(groupId)) {
            showLogdingDialog("解散中.请稍后...");
            RequestService.Request req = RequestBuilderUtil.requestGroupDel(token, groupId);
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
                                // Clears the stored shield flag, whose key is the username
                                // followed by the group id; for example user "u1" and group "g9"
                                // give the key "u1g9".
                                ShareTokenUtils.setUserShield(GroupAuthorityActivity.this, username + groupId, false);
                                ThreadTool.I().executeSafe(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The cache removals run off the UI thread, and the UI
                                        // work waits until both finish because it is posted from
                                        // inside the same Runnable.
                                        UserCacheManager.getDeleGroup(groupId);
                                        GroupListManager.deleGroup(groupId);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                deleMsg();
                                                // Closes any open chat window and the details screen
                                                // before this one finishes.
                                                if (ChatActivity.activityInstance != null) {
                                                    ChatActivity.activityInstance.finish();
                                                }
                                                AppManager.getAppManager().finishActivity(GroupDetailsXActivity.class);
                                                finish();
                                            }
                                        });
                                    }
                                });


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

    private void deleMsg() {
        // Any SDK exception is printed and ignored, so the caller's runnable still goes on to
        // close the screens.
        try {
            // Fetches the group conversation, creating it if absent (third argument true), and
            // marks it read before deleting it together with its messages; type code 2 is the same
            // chatType value that GroupListActivity passes to ChatActivity for a group.
            EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(groupId, EaseCommonUtils.getConversationType(2), true);
            if (emConversation != null) {
                emConversation.markAllMessagesAsRead();
            }
            EMClient.getInstance().chatManager().deleteConversation(groupId, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver exitMainlogon;

    private void registerMessageReceiver() {
        try {
            exitMainlogon = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        LogUtils.e(TAG, intent.getAction());
                        // The action matches the filter registered below; a received broadcast is
                        // only logged.
                        if ("GroupChat.MSG".equals(intent.getAction())) {

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("GroupChat.MSG");
            registerReceiver(exitMainlogon, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Wrapped in try because unregisterReceiver throws when the receiver was never
            // registered, as happens when groupId was empty.
            unregisterReceiver(exitMainlogon);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_switch_three:
                // REQUEST_GROUPNAME doubles as the request code here; onActivityResult acts only
                // when the returned result code equals it.
                startActivityForResult(new Intent(this, GroupXStarActivity.class).putExtra("groupid", groupId), REQUEST_GROUPNAME);
                break;
            case R.id.rl_switch_five:
                GroupAddAdminXActivity.lauch(this, groupId);
                break;
        }
    }

    private void upIsopen(String groupId) {
        if (groupAdminBean != null) {
            // shieldState is set before setChecked, so the listener treats the change as already
            // confirmed and sends no request.
            shieldState = groupAdminBean.getIsallbanned();
            if (groupAdminBean.getIsallbanned()) {
                switch_two.setChecked(true);
            } else {
                switch_two.setChecked(false);
            }
        }
    }

    /**
     * Runs after the server accepted shielding. On a worker thread it sends the CMD message with
     * grouptype "2" and broadcasts; then, on the UI thread, it closes the progress dialog that
     * setSheild left open and turns the switch on. shieldState already equals true at that point,
     * so the listener sends nothing.
     */
    private void setopen(final String groupId) {
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                sentMsg(groupId, "2");
                setGroupType();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLogdingDialog();
                        switch_two.setChecked(true);
                    }
                });

            }
        });

    }

    /**
     * Builds a group CMD message with action EMisStopTalk and the attributes type, id and
     * grouptype, addresses it to the group id and sends it through the chat SDK. Exceptions are
     * printed and swallowed, so the caller's broadcast and UI update still run.
     */
    private void sentMsg(String groupid, String type) {
        try {
            GroupCacheInfo groupCacheInfo = UserCacheManager.getGroup(groupid);
            EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
            cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
            EMCmdMessageBody cmdBody = new EMCmdMessageBody("EMisStopTalk");
            cmdMsg.setAttribute("type", "qun");
            cmdMsg.setAttribute("id", groupid);
            cmdMsg.setAttribute("grouptype", type);//"2" 开启屏蔽, "1" 取消屏蔽
            Constant.sendMessageToIos(cmdMsg, "", groupCacheInfo);
            cmdMsg.setTo(groupid);
            cmdMsg.addBody(cmdBody);
            EMClient.getInstance().chatManager().sendMessage(cmdMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of setopen for unshielding: it sends grouptype "1" and turns the switch off.
     */
    private void setclose(final String groupId) {
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                sentMsg(groupId, "1");
                setGroupType();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLogdingDialog();
                        switch_two.setChecked(false);
                    }
                });
            }
        });

    }

    /**
     * Sends the GroupDetails.ALLSheild broadcast with no extras; any exception is printed and
     * ignored.
     */
    public void setGroupType() {
        try {
            Intent intent = new Intent("GroupDetails.ALLSheild");
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 群消息屏蔽
     *
     * @param groupId
     */
    public void setSheild(final String groupId, final boolean type) {
        // Asks the server to shield the group (type true) or unshield it (type false). Without a
        // token nothing is sent, and the switch stays where the user put it while shieldState
        // keeps its old value.
        String token = ShareTokenUtils.getToken(mActivity);
        if (!TextUtils.isEmpty(token)) {
            // On code 200 this dialog stays open until setopen or setclose dismisses it on the UI
            // thread; every other path dismisses it inside this callback.
            showLogdingDialog("加载中,请稍后");
            RequestService.Request req = null;
            if (type) {
                req = RequestBuilderUtil.requestGroupSheild(token, groupId);
            } else {
                req = RequestBuilderUtil.requestCancelGroupSheild(token, groupId);
            }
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
                                shieldState = type;
                                if (type) {
                                    setopen(groupId);
                                } else {
                                    setclose(groupId);
                                }
                            } else if ("501".equals(jsonObject.getString("code"))) {
                                dismissLogdingDialog();
                                int data = jsonObject.getInt("data");
                                shieldState = (data == 1);
                                switch_two.setChecked(data == 1);
                                showToast(jsonObject.getString("message"));
                            } else {
                                dismissLogdingDialog();
                                showToast(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            dismissLogdingDialog();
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
                    // Puts the switch back to the last confirmed state; since that equals
                    // shieldState, no new request follows.
                    switch_two.setChecked(shieldState);
                    showToast("请求失败");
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the child's result code equals the request code. For example,
        // GroupXStarActivity started with 0x65 returns 0x65, so this screen reports code 1 to its
        // caller under result 0xE9 and closes; REQUEST_GROUPADMIN gives code 2 the same way.
        if (requestCode == resultCode) {
            Intent intent = null;
            switch (resultCode) {
                case REQUEST_GROUPNAME:
                    intent = new Intent();
                    intent.putExtra("code", 1);
                    this.setResult(0xE9, intent);
                    finish();
                    break;
                case REQUEST_GROUPADMIN:
                    intent = new Intent();
                    intent.putExtra("code", 2);
                    this.setResult(0xE9, intent);
                    finish();
                    break;
            }

        }
    }
}
