/*
 * Shows the per-contact settings screen for one friend, passed in as a UserWebBean.DataBean, and
 * keeps four switches and several row actions in step with the server and local caches. onCreate
 * reads the friend, seeds the star and no-disturb switches from the bean and local cache, and
 * starts two queries: upZhiding for the pin state and update for the fire flag. Only after that
 * does it attach the switch listeners. Each toggle sends a token-guarded request through
 * RequestService and, on a "200" code, updates caches or broadcasts; several handlers pass a "502"
 * code to ToolsUtils.overdueLogin. Row clicks open confirmation dialogs (clear history, delete
 * friend), the report and card screens, or an image picker whose result is uploaded and saved as
 * the chat background. Two EventBus subscribers close the screen when this friend is deleted
 * elsewhere and re-query the fire flag when it changes.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.Constant;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.ChatListManager;
import com.hyphenate.chatuidemo.cache.FriendsCacheInfo;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.cache.UserWebBean;
import com.hyphenate.chatuidemo.db.UserDao;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ToastManage;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.cache.ImgChatManager;
import com.talnoria.jpzkxlim.cache.NoDisturbChatManager;
import com.talnoria.jpzkxlim.cache.OnLineTimeManager;
import com.talnoria.jpzkxlim.dialog.PublicDialog;
import com.talnoria.jpzkxlim.fragment.ContkxlListFragment;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.service.RequestService.Request;
import com.talnoria.jpzkxlim.utils.AppManager;
import com.talnoria.jpzkxlim.utils.EventBusMessage;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ThreadTool;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.talnoria.jpzkxlim.view.IosPickBottomDialog;
import com.talnoria.jpzkxlim.view.SwitchButton;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Implements View.OnClickListener so the five setting rows registered in onCreate all go through
 * the single onClick switch.
 */
public class UserSetActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UserSetActivity";

    /**
     * Passes the friend as an extra under the key "UserWebBean.DataBean"; onCreate reads it back
     * with getSerializableExtra and the same key, so the two strings must stay identical.
     */
    public static void lauch(Context context, UserWebBean.DataBean dataBean) {
        Intent intent = new Intent();
        intent.setClass(context, UserSetActivity.class);
        intent.putExtra("UserWebBean.DataBean", dataBean);
        context.startActivity(intent);
    }

    /**
     * The friend these settings apply to. It stays null when the screen is started without the
     * extra, and every click and switch handler then does nothing.
     */
    private UserWebBean.DataBean dataBean = null;
    private LinearLayout changeBg = null;
    private SwitchButton switch_fire = null;
    private SwitchButton switch_one = null;
    /**
     * switch_two and switch_three use the com.suke.widget SwitchButton, which reports changes
     * through OnCheckedChangeListener. switch_one and switch_fire use the project's own
     * SwitchButton, which reports taps through an OnClickListener that passes the new state.
     */
    private com.suke.widget.SwitchButton switch_two =null;
    private com.suke.widget.SwitchButton switch_three = null;
    /**
     * The current user's name, used in deleFriend as the prefix of the shield key (meuser +
     * userid).
     */
    private String meuser="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_userset_new, null, false));
        meuser= DemoHelper.getInstance().getCurrentUsernName();
        HeaderView header_view = findViewById(R.id.header_view);
        header_view.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public void onClickBack() {
                finish();
            }
            @Override public void onClickSearch() { }
            @Override
            public void onClickSaveOrAdd(View view) {

            }
        });
        // Must run before the row listeners and the dataBean checks below; otherwise every handler
        // would see null.
        dataBean = (UserWebBean.DataBean) getIntent().getSerializableExtra("UserWebBean.DataBean");
        changeBg = findViewById(R.id.rl_switch_backfground);
        switch_one = (SwitchButton) findViewById(R.id.switch_one);
        switch_two = findViewById(R.id.switch_two);
        switch_three = findViewById(R.id.switch_three);
        switch_fire = findViewById(R.id.switch_fire);
        changeBg.setOnClickListener(this);
        findViewById(R.id.rl_switch_empty).setOnClickListener(this);
        findViewById(R.id.rl_switch_report).setOnClickListener(this);
        findViewById(R.id.rl_switch_userdele).setOnClickListener(this);
        findViewById(R.id.line_userset_cardsend).setOnClickListener(this);
        // Seeding and server queries only run for a known friend; without one the switches keep
        // their layout defaults.
        if (dataBean != null) {
            // Both switches are set here, before their OnCheckedChangeListeners are attached
            // further down, so this initial state does not send setStar or setShidle requests.
            switch_three.setChecked(dataBean.IsStar());
            // The second argument 1 is the same value setShidle later passes to
            // NoDisturbChatManager.editDist, so the switch reads the entry that the toggle writes.
            boolean isOpen =NoDisturbChatManager.getIsNoDisturb(dataBean.getUser_id(),1);
            switch_two.setChecked(isOpen);
            // Both calls are asynchronous; switch_one and switch_fire are set in their callbacks,
            // possibly after the user has already seen the default state.
            upZhiding(dataBean.getUser_id());

            update(dataBean.getUser_id());

        }
        // Toggling no-disturb sends the shield request; setShidle reverts the switch on a network
        // error.
        switch_two.setOnCheckedChangeListener(new com.suke.widget.SwitchButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(com.suke.widget.SwitchButton view, boolean isChecked) {
                if (dataBean!=null) {
                    setShidle(isChecked, dataBean.getUser_id());
                }
            }
        });
        switch_three.setOnCheckedChangeListener(new com.suke.widget.SwitchButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(com.suke.widget.SwitchButton view, boolean isChecked) {
                if (dataBean!=null) {
                    setStar(isChecked, dataBean.getUser_id());
                }
            }
        });

        // The pin switch gets its new state from the click and chooses the set or remove request
        // in setZHiding.
        switch_one.setOnClickListener(new SwitchButton.OnClickListener() {
            @Override
            public void onClick(SwitchButton view, boolean isChecked) {
                if (dataBean!=null) {
                    setZHiding(isChecked,dataBean.getUser_id());
                }
            }
        });

        switch_fire.setOnClickListener(new SwitchButton.OnClickListener() {
            @Override
            public void onClick(SwitchButton view, boolean isChecked) {
                if (dataBean != null) {
                    // Maps the switch state to the server's fire value: turning it on sends 1,
                    // turning it off sends 2, and the same value is later written to the cache and
                    // sent to the friend.
                    asyncSetFire(isChecked ? 1 : 2);
                }
            }
        });
    }

    @Override
    protected boolean isRegisteredEventBus() {
        return true;
    }

    /**
     * Each case checks dataBean first, so taps on a screen opened without a friend are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_switch_empty:
                if (dataBean != null) {
                    setIsEmpty(dataBean.getUser_name());
                }
                break;
            case R.id.rl_switch_report:
                if (dataBean != null) {
                    ReportActivity.lauchUser(this, dataBean.getUser_id());
                }
                break;

            case R.id.line_userset_cardsend:
                if (dataBean != null) {
                    CardActivity.lauch(mActivity, dataBean.getUser_id(), dataBean.getUser_name(), dataBean.getPortrait());
                }
                break;
            case R.id.rl_switch_userdele:
                if (dataBean != null) {
                    setIsDeleFriend(dataBean);
                }
                break;
            case R.id.rl_switch_backfground:
                if (dataBean != null) {
                    showSelectDialog();
                }
                break;
        }
    }
    /**
     * Lets the user pick the source of the new chat background; the picked image comes back
     * through onActivityResult.
     */
    private void showSelectDialog() {
        IosPickBottomDialog pickBottomDialog = new IosPickBottomDialog(this);
        pickBottomDialog.setTitle("选择方式");
        pickBottomDialog.show(new String[]{"拍照", "从相册选择"});
        pickBottomDialog.setOnSelectedListener(new IosPickBottomDialog.OnSelectedListener() {
            @Override public void onSelected(int index) {
                // Index 1 (the second option) opens the gallery; any other index, including 0,
                // opens the camera.
                if (index == 1) {
                    openThums();
                } else {
                    openCamera();
                }
            }
        });
    }

    /**
     * Request code 909 is handled together with the gallery's 188 in onActivityResult. With
     * compression on, the result may carry a compress path, which onActivityResult prefers over
     * the original path.
     */
    public void openCamera() {
         PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .compress(true)//开启压缩
                    .minimumCompressSize(100)
                    .forResult(909);
    }

    /**
     * Single-choice gallery with the camera tile hidden, returned under request code 188.
     * onActivityResult only accepts a result with exactly one item.
     */
    public void openThums() {
           PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .isGif(true)//是否显示gif图片
                    .theme(R.style.picture_default_style)//主题样式设置
                    .imageSpanCount(4)// 每行显示个数 int
                    .selectionMode(1)//单选
                    .isCamera( false )
                    .compress(true)//开启压缩
                    .minimumCompressSize(100)
                    .forResult(188);
    }

    /**
     * Non-null while the delete confirmation is showing; it is cleared on dismiss so a second tap
     * cannot stack another dialog.
     */
    PublicDialog dialogDeleFriend = null;
    private void setIsDeleFriend(UserWebBean.DataBean deleFriend) {
        // A friend without an id gets no dialog, and a dialog that is already open blocks a new
        // one.
        if (!TextUtils.isEmpty(deleFriend.getUser_id()) && dialogDeleFriend == null) {
            dialogDeleFriend = new PublicDialog(mActivity, "温馨提示", "确定要删除" + deleFriend.getUser_name() + "吗?");
            dialogDeleFriend.setClicklistener(new PublicDialog.OnListener() {
                @Override
                public void doConfirm() {
                    deleFriend(deleFriend.getUser_id());
                }

                @Override
                public void doCancel() {
                }
            });
            dialogDeleFriend.show();
            // Resetting the field on dismiss, whether by confirm, cancel or back, lets the next
            // tap open a fresh dialog.
            dialogDeleFriend.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogDeleFriend = null;
                }
            });
        }
    }

    /**
     * Deletes the friend locally and on the server behind a non-cancellable progress dialog, then
     * closes this screen, the profile screen and the chat screen.
     */
    private void deleFriend(final String userid) {
        final String st1 = getResources().getString(R.string.deleting);
        final String st2 = getResources().getString(R.string.Delete_failed);
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(st1);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // The contact-manager delete call runs on a worker thread so it does not block the UI.
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMClient.getInstance().contactManager().deleteContact(userid);
                    // Clears this user's shield flag for the friend, stored under the concatenated
                    // key, for example "alice" + "bob" gives "alicebob".
                    ShareTokenUtils.setUserShield(mActivity, meuser + userid, false);
                    // 删除db和内存中此好友的数据
                    UserDao dao = new UserDao(mActivity);
                    dao.deleteContact(userid);
                    DemoHelper.getInstance().getContactList().remove(userid);
                    FriendsCacheManager.deleFriend(userid);
                    ChatListManager.deleOnLine(userid);
                    ChatListManager.deleRoof(userid);
                    OnLineTimeManager.setExit();
                    OnLineTimeManager.reseat();
                    OnLineTimeManager.releaseHandler();
                    // Drops the static reference to the open chat screen; setActivityDel still
                    // finishes ChatActivity through AppManager.
                    if (ChatActivity.activityInstance != null){
                        ChatActivity.activityInstance = null;
                    }
                    // The server-side delete runs after local cleanup. The screens close on both
                    // the success and the error path, so a server failure does not keep the
                    // deleted friend's screens open.
                    delFrindldate(userid, new ContkxlListFragment.DelCallback() {
                        @Override
                        public void onCompleted() {
                            pd.dismiss();
                            setActivityDel();
                        }

                        @Override
                        public void onError() {
                            pd.dismiss();
                            setActivityDel();
                        }
                    });



                } catch (final Exception e) {
                    // Any exception thrown during local cleanup is reported on the UI thread,
                    // because the dialog, the Toast and finish() must run there. The message
                    // starts with the Delete_failed string.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            setActivityDel();
                            pd.dismiss();
                            Toast.makeText(mActivity, st2 + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Exactly one callback runs for a "200" code (onCompleted), a non-empty other code (onError),
     * an empty body (onError), a body that is not valid JSON (onError) or a network error
     * (onError). With no token neither callback runs.
     */
    private void delFrindldate(String target_user_id, final ContkxlListFragment.DelCallback delCallback) {
        // With no stored token the request is not sent.
        String token = ShareTokenUtils.getToken(this);
        if (TextUtils.isEmpty(token)) return;
        RequestService.Request req = RequestBuilderUtil.requestDelFriend(token,target_user_id);
        // onCache returns false, so any cached copy is not used and only the network response
        // reaches onSuccess or onError.
        RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("UserWeb",result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if ("200".equals(jsonObject.getString("code"))) {
                            if (delCallback != null) {
                                delCallback.onCompleted();
                            }
                        } else if (delCallback != null) {
                            delCallback.onError();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (delCallback != null) {
                            delCallback.onError();
                        }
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
                if (ex!=null && !TextUtils.isEmpty(ex.getMessage())) {
                    LogUtils.e("UserWeb","异常 result:"+ex.getMessage());
                }
            }
            @Override public void onCancelled(Callback.CancelledException cex) { }
            @Override public void onFinished() { }
        });

    }

    /**
     * Finishes the user profile screen and the chat screen through AppManager, then this activity.
     */
    private  void setActivityDel(){
        AppManager.getAppManager().finishActivity(UserProfileXActivity.class);
        AppManager.getAppManager().finishActivity(ChatActivity.class);
        finish();
    }

    /**
     * Same guard pattern as dialogDeleFriend: non-null only while the clear-history confirmation
     * is showing.
     */
    private PublicDialog dialogEmpty = null;
    private void setIsEmpty(String name) {
        // An empty friend name gets no dialog.
        if (!TextUtils.isEmpty(name) && dialogEmpty == null) {
            dialogEmpty = new PublicDialog(mActivity, "温馨提示", "确定要清空" + name + "消息记录吗?");
            dialogEmpty.setClicklistener(new PublicDialog.OnListener() {
                @Override
                public void doConfirm() {
                    try {
                        // Clearing the history is delegated to whichever receiver handles the
                        // "GroupChat.EmptyHistory" action; this screen only sends the system-wide
                        // broadcast.
                        Intent intent = new Intent("GroupChat.EmptyHistory");
                        sendBroadcast(intent);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void doCancel() {
                }
            });
            dialogEmpty.show();
            dialogEmpty.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogEmpty = null;
                }
            });
        }
    }


    /**
     *  查询置顶状态
     * @param user_id
     */
    public void upZhiding(String user_id) {

        // Without a token the pin switch keeps its default state.
        String token = ShareTokenUtils.getToken(mActivity);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // The trailing "1" is the same value that setZHiding passes to both the set and the delete
        // request.
        RequestService.Request request = RequestBuilderUtil.requestCheckZhiDing(token, user_id,"1");
        RequestService.getInstance(mActivity).requestData(request, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("UserSetActivity", result);
                if (TextUtils.isEmpty(result)) {
                    showToast("请求失败");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("200".equals(jsonObject.getString("code"))) {

                        JSONObject joData = jsonObject.getJSONObject("data");
                        String type = joData.getString("type");
                        // Example: type "1" checks switch_one, "0" unchecks it, and an empty type
                        // leaves it as it is. The effect is switched off only for this
                        // programmatic update.
                        if (!TextUtils.isEmpty(type)) {
                            switch_one.setEnableEffect(false);
                            switch_one.setChecked("1".equals(type));
                            switch_one.setEnableEffect(true);
                        }
                    }
                    else if ("502".equals(jsonObject.getString("code"))) {
                        showToast(jsonObject.getString("message"));
                        ToolsUtils.overdueLogin(UserSetActivity.this.mActivity);
                    }

                    else {
                        showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex!=null && !TextUtils.isEmpty(ex.getMessage())) {
                    LogUtils.e("UserSetActivity","异常 result:"+ex.getMessage());
                }
            }
            @Override public void onCancelled(Callback.CancelledException cex) { }
            @Override public void onFinished() { }
        });

    }

    /**
     * 置顶接口
     * @param user_id
     */
    public void setZHiding(boolean isZhiding, String user_id) {
        String token = ShareTokenUtils.getToken(mActivity);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Request request;
        // The same switch drives two endpoints: on sends requestZhiDing, off sends
        // requestDelZhiDing.
        if (isZhiding) {
            request = RequestBuilderUtil.requestZhiDing(token, user_id,"1");
        } else {
            request = RequestBuilderUtil.requestDelZhiDing(token, user_id,"1");
        }
        RequestService.getInstance(mActivity).requestData(request, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // Dismisses the loading dialog on every response path, even though this method
                // never shows one itself.
                dismissLogdingDialog();
                LogUtils.e("UserSetActivity", result);
                if (TextUtils.isEmpty(result)) {
                    showToast("请求失败");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("200".equals(jsonObject.getString("code"))) {
                        // After a successful change the roof list is reloaded through
                        // OnLineTimeManager. Both callbacks are empty, so the result does not
                        // affect this screen.
                        OnLineTimeManager.I().getRoofList(new OnLineTimeManager.OnLineListServer() {
                            @Override
                            public void onDone() {

                            }
                            @Override
                            public void onError() {

                            }
                        });
                    }
                    else if ("502".equals(jsonObject.getString("code"))) {
                        showToast(jsonObject.getString("message"));
                        // Passes the application context to overdueLogin, unlike upZhiding, which
                        // passes the activity.
                        ToolsUtils.overdueLogin(UserSetActivity.this.mActivity.getApplicationContext());
                    }else {
                        showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissLogdingDialog();
                if (ex!=null && !TextUtils.isEmpty(ex.getMessage())) {
                    LogUtils.e("UserSetActivity","异常 result:"+ex.getMessage());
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
     * Closes this screen when an event with code 1638 carries this friend's id as its data. It
     * compares against dataBean, so it relies on the screen having been opened with a friend.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteFriend(EventBusMessage event) {
        if (event == null) {
            return;
        }
        // Events with other codes are ignored; for code 1638 the data is cast straight to String.
        if (event.getCode() == 1638) {
            String friendId = (String) event.getData();
            if (friendId.equals(dataBean.getUser_id()))
                finish();
        }
    }

    /**
     * Receives JSONObject events. It re-queries the fire flag only when the event has both "fire"
     * and "userId" and the userId matches this friend; a JSONException from getString is caught
     * and logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JSONObject params) {
        try {
            if (params.has("fire") && params.has("userId") && dataBean.getUser_id().equals(params.getString("userId"))) {
                update(params.getString("userId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the new fire value into the cached FriendsCacheInfo for this friend. If the friend is
     * not cached, nothing is written, and any exception is swallowed.
     */
    private void updateFireStatus(int fire) {
        try {
            FriendsCacheInfo friendsCacheInfo = FriendsCacheManager.getFromCache(dataBean.getUser_id());
            if (friendsCacheInfo != null) {
                friendsCacheInfo.setIs_yhjf(fire);
                FriendsCacheManager.saveSingle(friendsCacheInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a CMD message to the friend on a ThreadTool worker so their client learns the new fire
     * value; failures are only printed.
     */
    private void cmdFireToFriend(int fire) {
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                try {
                    EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                    EMCmdMessageBody cmdBody = new EMCmdMessageBody("fireMessage");
                    // The value is sent as text, so 1 becomes "1" and 2 becomes "2"; "type" =
                    // "fire" labels the command.
                    cmdMsg.setAttribute("cmdFireStatus", fire + "");
                    cmdMsg.setAttribute("type", "fire");
                    cmdMsg.setTo(dataBean.getUser_id());
                    // Constant.sendMessageToIos is called with the message before the CMD body is
                    // added and before the message is sent.
                    Constant.sendMessageToIos(cmdMsg, dataBean.getUser_id(), false);
                    cmdMsg.addBody(cmdBody);
                    EMClient.getInstance().chatManager().sendMessage(cmdMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Flips switch_fire back to the state it had before the tap, undoing the change the user made
     * on the screen.
     */
    private void changeFireSwitch() {
        switch_fire.setChecked(!switch_fire.isChecked());
    }

    /**
     * Sends the new fire value (1 on, 2 off) for this friend. On success it broadcasts and caches
     * it; on failure it reverts the switch.
     */
    private void asyncSetFire(int i) {
        String token = ShareTokenUtils.getToken(mActivity);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // Reads dataBean's id directly; callers only reach here after checking dataBean for null.
        Request request = RequestBuilderUtil.requestSetFire(token, dataBean.getUser_id(), i);
        RequestService.getInstance(mActivity).requestData(request, new Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String result) {
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLogdingDialog();
                        LogUtils.e("UserSetActivity", result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // On success the value is sent three ways: a "UserChat.UserFire"
                            // broadcast with the fire and userId extras, the local friend cache,
                            // and a CMD message to the friend.
                            if ("200".equals(jsonObject.getString("code"))) {
                                Intent intent = new Intent("UserChat.UserFire");
                                intent.putExtra("fire", i);
                                intent.putExtra("userId", dataBean.getUser_id());
                                sendBroadcast(intent);
                                updateFireStatus(i);
                                cmdFireToFriend(i);
                            } else if ("502".equals(jsonObject.getString("code"))) {
                                showToast(jsonObject.getString("message"));
                                ToolsUtils.overdueLogin(UserSetActivity.this.mActivity.getApplicationContext());
                            } else {
                                showToast(jsonObject.getString("message"));
                                changeFireSwitch();
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON also reverts the switch.
                            e.printStackTrace();
                            changeFireSwitch();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A network error reverts the switch and shows a failure toast.
                        dismissLogdingDialog();
                        changeFireSwitch();
                        showToast("设置失败");
                        if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                            LogUtils.e("UserSetActivity", "异常 result:" + ex.getMessage());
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
     * 收藏接口
     * @param isStar   false 取消  true 设置
     * @param user_id
     */
    public void setStar(boolean isStar,String user_id) {
        String token = ShareTokenUtils.getToken(mActivity);
         if (TextUtils.isEmpty(token)) {
            return;
        }
        Request request;
        // One request toggles the star for both directions. isStar only decides the cached value
        // and the revert.
        request =  RequestBuilderUtil.requestChangStar(token, user_id);
        RequestService.getInstance(mActivity).requestData(request, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("UserSetActivity", result);
                // An empty body puts switch_three back to the state it had before the tap, with
                // the effect off.
                if (TextUtils.isEmpty(result)) {
                    switch_three.setEnableEffect(false);
                    switch_three.setChecked(!isStar);
                    switch_three.setEnableEffect(true);
                    showToast("请求失败");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("200".equals(jsonObject.getString("code"))) {
                         // Stores 1 for starred and 2 for not starred, then sends a local
                         // "action_contact_changed" broadcast to other screens in the app.
                         FriendsCacheManager.editFriendStar(user_id , isStar ? 1 : 2);
                        LocalBroadcastManager.getInstance(UserSetActivity.this).sendBroadcast(new Intent("action_contact_changed"));
                    } else {
                        showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex!=null && !TextUtils.isEmpty(ex.getMessage())) {
                    LogUtils.e("UserSetActivity","异常 result:"+ex.getMessage());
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
     * 屏蔽接口
     * @param isStar
     * @param user_id
     */
    public void setShidle(boolean isStar,String user_id) {
        String token = ShareTokenUtils.getToken(mActivity);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Request request;
        // As with the star, one request toggles the shield; isStar here is the new no-disturb
        // state.
        request =  RequestBuilderUtil.requestChangShield(token, user_id);
        RequestService.getInstance(mActivity).requestData(request, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("UserSetActivity", result);
                if (TextUtils.isEmpty(result)) {
                    dismissLogdingDialog();
                    showToast("请求失败");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("200".equals(jsonObject.getString("code"))) {
                        dismissLogdingDialog();
                        if (switch_two!=null)
                        {
                            // On success the no-disturb entry (kind 1, matching the read in
                            // onCreate) and the friend's shield value (1 on, 2 off) are both
                            // updated.
                            NoDisturbChatManager.editDist(user_id,1 , isStar);
                            FriendsCacheManager.editFriendShield(user_id , isStar ? 1 : 2);
                        }
                    } else {
                        dismissLogdingDialog();
                        showToast(jsonObject.getString("message"));
                        }
                } catch (JSONException e) {
                    dismissLogdingDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a network error reverts switch_two; an empty body or an error code just
                // shows a toast.
                dismissLogdingDialog();
                switch_two.setEnableEffect(false);
                switch_two.setChecked(!isStar);
                switch_two.setEnableEffect(true);
                showToast("请求失败");
                if (ex!=null && !TextUtils.isEmpty(ex.getMessage())) {
                    LogUtils.e("UserSetActivity","异常 result:"+ex.getMessage());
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
     * Uploads the chosen image and then registers it as this friend's chat background. The loading
     * dialog stays up until updateBackground's request finishes.
     */
    public void uploadBackground(File file) {
        // The dialog is shown before the token check, so every early exit below must dismiss it.
        showLogdingDialog("上传中,请稍后...");
        String token = ShareTokenUtils.getToken(UserSetActivity.this.mActivity);
        if (TextUtils.isEmpty(token)) {
            dismissLogdingDialog();
            showToast("请重新登录");
            return;
        }

        ToolsUtils.upImg(this, file.getAbsolutePath(), new ToolsUtils.OnCallback() {
            @Override
            public void onSuccess(String imgname) {
                // The uploaded image name is passed on; the loading dialog stays open until
                // updateBackground gets a reply.
                updateBackground(token, "api/user/setChatBackground", imgname);
            }
            @Override
            public void onError() {
                dismissLogdingDialog();
                Toast.makeText(UserSetActivity.this.mActivity, "上传失败", Toast.LENGTH_SHORT).show();
                System.out.println("error: --------------------> ");
            }
        });
    }

    /**
     * Posts the uploaded image to the given method path, with this friend as target_id. On "200"
     * it caches the link returned in "data" as the background for kind 1.
     */
    private void updateBackground(String token, String method, final String link) {

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("target_id", dataBean.getUser_id());
        params.put("img_path", link);

        // requestCreate gets the token both as its own argument and inside params.
        Request request = RequestBuilderUtil.requestCreate(token, method, params);
        RequestService.getInstance(mActivity).requestData(request, new Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String result) {
                        return false;
                    }
                    @Override
                    public void onSuccess(String result) {
                        dismissLogdingDialog();
                        LogUtils.e("SetGround", result);
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if ("200".equals(jsonObject.getString("code"))) {
                                    // getString throws when "data" is missing; the catch below
                                    // then skips the cache update and the toast.
                                    if (jsonObject.getString("data") != null) {
                                        String link = jsonObject.getString("data");
                                        ImgChatManager.editBg(dataBean.getUser_id(), 1, link);
                                        showToast("设置成功");
                                    }
                                } else if ("502".equals(jsonObject.getString("code"))) {
                                    showToast(jsonObject.getString("message"));
                                    ToolsUtils.overdueLogin(UserSetActivity.this.mActivity.getApplicationContext());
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
                        showToast("上传失败");
                        if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                            LogUtils.e("UserSetActivity", "异常 result:" + ex.getMessage());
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
     * Handles both picker request codes the same way, turning the one selected image into a
     * background upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // A cancelled or failed pick is ignored without a message.
        if (resultCode != Activity.RESULT_OK){
          return;
        }
        switch(requestCode){
            // 设置聊天背景
            case 188:
            case 909:
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Only a result with exactly one item is used; an empty result does nothing.
                if (selectList.size() == 1) {
                    // Prefers the compressed file and falls back to the original path when the
                    // compress path is null or empty.
                    String filePath = selectList.get(0).getCompressPath();
                    if (filePath == null || filePath.length() == 0) {
                       filePath = selectList.get(0).getPath();
                    }
                    if (filePath == null || filePath.length() == 0) {
                        showToast("选取文件失败");
                        return;
                    }

                    // A path that no longer points to an existing file gets a toast instead of an
                    // upload.
                    File file = new File(filePath);
                    if (file.exists()) {
                        uploadBackground(file);
                    } else {
                        ToastManage.s(this, "未读取到图片");
                    }
                }
                break;
        }
    }

    /**
     * Fetches this friend's profile to refresh the fire switch and the cached fire value. onCreate
     * and onMessageEvent both call it.
     */
    public void update(String user_id) {
         String token = ShareTokenUtils.getToken(mActivity);
         if (TextUtils.isEmpty(token)) {
            return;
        }
        Request request = RequestBuilderUtil.requestgetUserIdInfo(token,user_id);
        RequestService.getInstance(mActivity).requestData(request, new Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String result) {
                        return false;
                    }
                    @Override
                    public void onSuccess(String result) {
                        dismissLogdingDialog();
                        LogUtils.e("UserSetActivity", result);
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject1 = new JSONObject(result);
                                if ("200".equals(jsonObject1.getString("code"))) {
                                    // The whole body is parsed again with Gson into UserWebBean
                                    // once the code is "200".
                                    Gson gson = new Gson();
                                    UserWebBean   logBean   = gson.fromJson(result, UserWebBean.class);
                                    if (logBean!=null && logBean.getData()!=null)
                                    {
                                        final UserWebBean.DataBean back = logBean.getData();
                                         if (back!=null) {
                                             // The switch is checked only when the server value is
                                             // exactly 1; for example, 2 leaves it off.
                                             switch_fire.setChecked(back.getIsIntyhjf()==1);
                                             // The fetched value is also copied into the friend
                                             // cache when an entry exists, keeping the cache in
                                             // line with what the switch shows.
                                             FriendsCacheInfo friendsCacheInfo = FriendsCacheManager.getFromCache(back.getUser_id());
                                             if (friendsCacheInfo != null) {
                                                 friendsCacheInfo.setIs_yhjf(back.getIsIntyhjf());
                                                 FriendsCacheManager.saveSingle(friendsCacheInfo);
                                             }
                                         }
                                    }

                                }
                                else if ("502".equals(jsonObject1.getString("code"))) {
                                    showToast(jsonObject1.getString("message"));
                                    ToolsUtils.overdueLogin(UserSetActivity.this.mActivity.getApplicationContext());
                                }
                                else {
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
                            LogUtils.e("UserSetActivity", "异常 result:" + ex.getMessage());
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
