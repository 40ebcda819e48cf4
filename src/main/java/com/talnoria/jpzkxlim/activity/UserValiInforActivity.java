/*
 * Shows one pending friend request (name, account number, remark and avatar from the
 * NewXFriendsBean.DataBean passed in by lauch) and lets the user accept or decline it. Each button
 * tap first looks for the matching InviteMessage in the local invite table, then calls the app
 * server through onAgree or onRefuse. Only when the server answers with code "200" does a
 * background thread make the Hyphenate SDK accept or decline call and write the new status back to
 * the local table. A ProgressDialog is shown before the server call and closed from the callbacks.
 * After a successful accept, the previous list screen held in the static lastActivity is told to
 * reload.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.chatuidemo.db.InviteMessgeDao;
import com.hyphenate.chatuidemo.domain.InviteMessage;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseAvatarOptions;
import com.hyphenate.easeui.widget.EaseImageView;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.NewXFriendsBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.HeaderView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class UserValiInforActivity extends BaseActivity implements View.OnClickListener {

    private HeaderView header_view;
    private TextView tv_mine_name,tv_mine_num,tv_yzxx;
    private EaseImageView iv_mine_head;
    private RelativeLayout btn_argen,btn_unargen;
    /**
     * Set by lauch and never cleared here. onAgree calls getDetail(true) on it after a "200" reply
     * so the request list behind this screen refreshes. Because the field is static, it outlives
     * this activity.
     */
    public static NewXFriendsActivity lastActivity;
    private String user_id;
    private String TAG = UserValiInforActivity.class.getSimpleName();
    private InviteMessgeDao messgeDao;
    /**
     * Snapshot of the local invite-message table, taken once in initData; onClick only searches
     * this list, so rows added while the screen is open are not seen.
     */
    private List<InviteMessage> msgs = null;
    /**
     * Read from the launching Intent in onCreate; initData and onClick dereference it without a
     * null check, so the screen needs the "dataBean" extra that lauch puts.
     */
    private NewXFriendsBean.DataBean dataBean;

    /**
     * The context must be a NewXFriendsActivity, or the cast throws ClassCastException. It is kept
     * in the static lastActivity until that screen is destroyed.
     */
    public static void lauch(Activity context, NewXFriendsBean.DataBean dataBean) {
        Intent intent = new Intent();
        lastActivity = (NewXFriendsActivity)context;
        intent.setClass(context, UserValiInforActivity.class);
        intent.putExtra("dataBean", dataBean);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_user_vali_infor,null,false);
        setContentView(view);

        dataBean = (NewXFriendsBean.DataBean) getIntent().getSerializableExtra("dataBean");
        initData();
    }

    private void initData() {
        messgeDao = new InviteMessgeDao(this);
        // Loaded before any click can happen, so onClick can rely on msgs being set or left null
        // by the DAO.
        msgs = messgeDao.getMessagesList();
        user_id = dataBean.getUser_id();
        header_view = (HeaderView) findViewById(R.id.header_view);
        iv_mine_head = (EaseImageView) findViewById(R.id.iv_mine_head);
        tv_mine_name = (TextView) findViewById(R.id.tv_mine_name);
        tv_mine_num = (TextView) findViewById(R.id.tv_mine_num);
        tv_yzxx = (TextView) findViewById(R.id.tv_yzxx);
        btn_argen = (RelativeLayout) findViewById(R.id.btn_argen);
        btn_unargen = (RelativeLayout) findViewById(R.id.btn_unargen);
        // All three views route to onClick; the avatar falls into the default branch there and
        // does nothing.
        btn_argen.setOnClickListener(this::onClick);
        btn_unargen.setOnClickListener(this::onClick);
        iv_mine_head.setOnClickListener(this::onClick);

        tv_mine_name.setText(dataBean.getUser_name());
        tv_mine_num.setText("开心聊号:"+dataBean.getId_card());
        tv_yzxx.setText(dataBean.getRemark());
        // ic_set_head shows while the portrait URL loads, and dontAnimate turns off Glide's
        // transition when the image arrives.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_set_head).dontAnimate();
        Glide.with(mActivity).load(dataBean.getPortrait()).apply(options).into(iv_mine_head);
        if (tv_mine_name != null) {
            tv_mine_name.setText(dataBean.getUser_name());
        }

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

        // Global EaseUI avatar settings are applied one by one, and only when non-zero, so zero
        // means keep what the layout gave the view; for example, a border width of 0 leaves the
        // inflated border untouched.
        EaseAvatarOptions avatarOptions = EaseUI.getInstance().getAvatarOptions();

        //公共设置avatar shape
        if(avatarOptions != null && iv_mine_head instanceof EaseImageView) {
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
    }

    @Override
    public void onClick(View view) {
        // Picks the first cached InviteMessage whose sender equals the request's user id; msg
        // stays null when there is no match or no list, and the accept/refuse paths then skip the
        // SDK step.
        InviteMessage msg = null;
        if(msgs !=null) {
            for (InviteMessage m : msgs) {
                if (m.getFrom().equals(dataBean.getUser_id())) {
                    msg = m;
                    break;
                }
            }
        }
        switch (view.getId()) {
            // saveNum caches the contact's id, name, portrait and account number as soon as the
            // request is issued, without waiting for the server's reply.
            case R.id.btn_argen://加好友
                acceptInvitation(dataBean,msg);
                UserCacheManager.saveNum(dataBean.getUser_id(),dataBean.getUser_name(),dataBean.getPortrait(),dataBean.getId_card());
                break;
            case R.id.btn_unargen:
                refuseInvitation(dataBean,msg);
                break;
            default:

                break;
        }
    }

    /**
     * Two stages: onAgree asks the app server first, and only its onCompleted callback starts the
     * SDK accept and the local status update. Failure at either stage just closes the dialog (plus
     * a toast for the SDK stage), and the screen stays open.
     */
    private void acceptInvitation(NewXFriendsBean.DataBean dataBean,InviteMessage msg) {
        final ProgressDialog pd = new ProgressDialog(this);
        String str1 = getResources().getString(R.string.Are_agree_with);
        getResources().getString(R.string.Has_agreed_to);
        final String str3 = getResources().getString(R.string.Agree_with_failure);

        pd.setMessage(str1);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        onAgree(dataBean.getUser_id(),new NewXFriendsActivity.OnCallback() {
            @Override
            public void onCompleted() {
                // With no local invite message, the server accept is the whole job: the dialog
                // closes but finish() is not called, so the screen stays open.
                if (msg == null) {
                    if (pd != null) {
                        pd.dismiss();
                    }
                    return;
                }
                // The EMClient accept calls are blocking network calls, so they run on a plain
                // thread, and every UI change is posted back with runOnUiThread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The stored status picks the SDK call. BEINVITEED is a contact invite
                            // from msg.getFrom(). BEAPPLYED is a group join application from that
                            // user to msg.getGroupId(). GROUPINVITATION is a group invite from
                            // msg.getGroupInviter(). Any other status makes no SDK call, but the
                            // row is still marked AGREED below.
                            if (msg.getStatus() == InviteMessage.InviteMessageStatus.BEINVITEED) {
                                EMClient.getInstance().contactManager().acceptInvitation(msg.getFrom());
                            } else if (msg.getStatus() == InviteMessage.InviteMessageStatus.BEAPPLYED) {
                                EMClient.getInstance().groupManager().acceptApplication(msg.getFrom(), msg.getGroupId());
                            } else if (msg.getStatus() == InviteMessage.InviteMessageStatus.GROUPINVITATION) {
                                EMClient.getInstance().groupManager().acceptInvitation(msg.getGroupId(), msg.getGroupInviter());
                            }
                            msg.setStatus(InviteMessage.InviteMessageStatus.AGREED);

                            ContentValues values = new ContentValues();
                            // The status is stored as the enum ordinal, so reordering the
                            // InviteMessageStatus constants would change what existing rows mean.
                            values.put("status", msg.getStatus().ordinal());
                                messgeDao.updateMessage(msg.getId(), values);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        if (pd != null) {
                                            pd.dismiss();
                                            // pd is a final local that is never null, so this
                                            // finish() runs on every successful SDK path.
                                            finish();
                                        }
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        catch (Exception e) {
                            // Any exception from the SDK call or the DB update ends up here: the
                            // dialog closes and a long toast shows the failure text, but the
                            // activity is not finished.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        if (pd != null) {
                                            pd.dismiss();
                                        }
                                    }catch (Exception ef) {
                                        ef.printStackTrace();
                                    }

                                    Toast.makeText(UserValiInforActivity.this, str3, Toast.LENGTH_LONG)
                                            .show();
                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            public void onError() {
                try {
                    if (pd != null) {
                        pd.dismiss();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Mirrors acceptInvitation with the decline SDK calls and REFUSED status. On success it also
     * closes the screen behind it, and its failure toast appends the exception message.
     */
    private void refuseInvitation(NewXFriendsBean.DataBean dataBean,InviteMessage msg) {

        final ProgressDialog pd = new ProgressDialog(this);
        String str1 = getResources().getString(R.string.Are_refuse_with);
        getResources().getString(R.string.Has_refused_to);
        final String str3 = getResources().getString(R.string.Refuse_with_failure);
        pd.setMessage(str1);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        onRefuse(dataBean.getUser_id(),new NewXFriendsActivity.OnCallback() {
            @Override
            public void onCompleted() {

                // As in the accept path, no matching local message means the server refusal alone
                // is enough, and the screen stays open.
                if (msg == null) {
                    pd.dismiss();
                    return;
                }
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // 调用sdk拒绝方法
                            if (msg.getStatus() == InviteMessage.InviteMessageStatus.BEINVITEED) {
                                EMClient.getInstance().contactManager().declineInvitation(msg.getFrom());
                            } else if (msg.getStatus() == InviteMessage.InviteMessageStatus.BEAPPLYED) {
                                EMClient.getInstance().groupManager().declineApplication(msg.getFrom(), msg.getGroupId(), "");
                            } else if (msg.getStatus() == InviteMessage.InviteMessageStatus.GROUPINVITATION) {
                                EMClient.getInstance().groupManager().declineInvitation(msg.getGroupId(), msg.getGroupInviter(), "");
                            }
                            msg.setStatus(InviteMessage.InviteMessageStatus.REFUSED);
                            // 更新db
                            ContentValues values = new ContentValues();
                            // Same ordinal encoding as the accept path, so both paths write
                            // comparable values to the status column.
                            values.put("status", msg.getStatus().ordinal());
                            messgeDao.updateMessage(msg.getId(), values);



                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        pd.dismiss();

                                        // Unlike the accept path, which refreshes lastActivity, a
                                        // refusal closes that screen through NewXFriendsActivity's
                                        // own static reference, so both screens go away together.
                                        if (NewXFriendsActivity.newXFriendsActivity != null) {//释放上一个开启的页面
                                            NewXFriendsActivity.newXFriendsActivity.finish();
                                        }

                                        finish();

                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        catch (final Exception e) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        pd.dismiss();
                                    }catch (Exception ef) {
                                        ef.printStackTrace();
                                    }

                                    // The failure text and e.getMessage() are joined with no
                                    // separator; a null message appears as the text "null".
                                    Toast.makeText(UserValiInforActivity.this, str3 + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            public void onError() {
                try {
                    pd.dismiss();
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 同意添加好友申请
     */
    private void onAgree(String target_user_id, final NewXFriendsActivity.OnCallback delCallback) {
        // With an empty token, no request is sent and delCallback is never called.
        final String token = ShareTokenUtils.getToken(this);
        if (!TextUtils.isEmpty(token)) {
            RequestService.Request req = RequestBuilderUtil.requestAgree(token, target_user_id);
            RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    // Returning false tells xUtils not to use any cached response, so the result
                    // always comes from the network.
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject1 = null;
                        try {
                            jsonObject1 = new JSONObject(result);
                            // Codes are compared as strings; org.json's getString turns a numeric
                            // value into text, so both {"code":"200"} and {"code":200} take this
                            // branch.
                            if ("200".equals(jsonObject1.getString("code"))) {
                                if (delCallback != null) {
                                    // onCompleted returns right after starting its SDK thread, so
                                    // the getDetail(true) refresh below runs while that thread may
                                    // still be working.
                                    delCallback.onCompleted();
                                }
                                if (lastActivity != null) {
                                    lastActivity.getDetail(true);
                                }

                            } else if("502".equals(jsonObject1.getString("code"))) {
                                if (delCallback != null) {
                                    delCallback.onError();
                                }
                                showToast(jsonObject1.getString("message"));
                                ToolsUtils.overdueLogin(mActivity);
                            } else {
                                if (delCallback != null) {
                                    delCallback.onError();
                                }
                                showToast(jsonObject1.getString("message"));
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
     * 拒绝添加好友申请
     */
    private void onRefuse(String target_user_id, final NewXFriendsActivity.OnCallback delCallback) {
        final String token = ShareTokenUtils.getToken(this);
        if (!TextUtils.isEmpty(token)) {
            RequestService.Request req = RequestBuilderUtil.requestRefuse(token, target_user_id);
            RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject1 = null;
                        try {
                            jsonObject1 = new JSONObject(result);
                            if ("200".equals(jsonObject1.getString("code"))) {
                                if (delCallback != null) {
                                    delCallback.onCompleted();
                                }
                            } else {
                                if (delCallback != null) {
                                    delCallback.onError();
                                }
                                showToast(jsonObject1.getString("message"));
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
