/*
 * Lists the friend invitations returned by the server in a RecyclerView with pull-to-refresh and
 * load-more, and lets the user accept or refuse each one. onCreate loads the locally stored
 * InviteMessage records, resets the unread count, wires the adapter and refresh listeners, then
 * calls getDetail(true) to fetch the list. Accepting or refusing first sends the decision to the
 * server through onAgree or onRefuse. On a "200" reply, if a local record from that sender exists,
 * a background thread applies the matching chat SDK call, saves the new status to the DAO, and
 * then the UI thread dismisses the progress dialog and reloads the list.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.cache.SysMsgCacheManager;
import com.hyphenate.chatuidemo.db.InviteMessgeDao;
import com.hyphenate.chatuidemo.domain.InviteMessage;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.adapter.NewXFriendsAdapter;
import com.talnoria.jpzkxlim.bean.NewXFriendsBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.service.RequestService.Request;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.vondear.rxtools.RxNetTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;

/**
 * 新的好友界面
 */
public class NewXFriendsActivity extends BaseActivity {
    /**
     * Log tag passed to LogUtils.e for raw responses and request exceptions.
     */
    private static final String TAG = "NewXFriendsActivity";
    private RecyclerView rl_acti_fragment;
    private SmartRefreshLayout refresh_acti_fragment;
    private NewXFriendsAdapter newXFriendsAdapter = null;
    /**
     * Starts as an empty list that seeds the adapter; getDetail hands each server list straight to
     * the adapter through a local of the same name, so this field is not reassigned there.
     */
    private List<NewXFriendsBean.DataBean> dataBeans = null;

    public static NewXFriendsActivity newXFriendsActivity;

    /**
     * DAO for the locally stored invite records; accept and refuse also use it to write back the
     * new status.
     */
    private InviteMessgeDao messgeDao;
    /**
     * Loaded once in onCreate and only searched by sender id afterwards; accept and refuse change
     * the status on these same objects, so this list reflects later decisions without a reload.
     */
    private List<InviteMessage> msgs = null;

    /*
    * 跳转到新的好友界面
    * */
    public static void lauch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NewXFriendsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with a null parent and then set as the whole content view.
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_newxfriends_new, null, false));

        // Holds the most recently created instance. Cleared in onDestroy if it still points here.
        newXFriendsActivity = this;

        messgeDao = new InviteMessgeDao(this);
        msgs = messgeDao.getMessagesList();
        // Item clicks take the first record whose sender matches, so reversing the DAO's order
        // decides which record wins when one sender has several, e.g. records [A1, A2] from the
        // same sender resolve to A2.
        Collections.reverse(msgs);
        // Opening this screen counts as reading: the stored unread count becomes 0 and the cached
        // new-friend notice is removed.
        messgeDao.saveUnreadMessageCount(0);
        SysMsgCacheManager.deleNewFriendMsg();


        HeaderView headerView = findViewById(R.id.header_view);
        // Only the back button does anything here; the search and save/add callbacks are left
        // empty.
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

        refresh_acti_fragment = findViewById(R.id.refresh_friends_fragment);
        rl_acti_fragment = (RecyclerView) findViewById(R.id.rl_friends_fragment);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rl_acti_fragment.setLayoutManager(linearLayoutManager);
        newXFriendsAdapter = new NewXFriendsAdapter(this);
        // On a fresh onCreate this is always null, so the adapter starts empty until the first
        // getDetail response arrives.
        if (dataBeans == null) {
            dataBeans = new ArrayList<>();
        }
        newXFriendsAdapter.updateItems(dataBeans);
        rl_acti_fragment.setAdapter(newXFriendsAdapter);

        newXFriendsAdapter.setListener(new NewXFriendsAdapter.OnItemListener() {
            @Override
            public void onClick(NewXFriendsBean.DataBean data, int type) {
                InviteMessage invite = null;
                if (msgs != null) {
                    for (InviteMessage msg : msgs) {
                        if (msg.getFrom().equals(data.getUser_id())) {
                            invite = msg;
                            break;
                        }
                    }
                }
                // Type 0 means accept; any other value is treated as refuse.
                if (type == 0) {
                    acceptInvitation(data, invite);
                } else {
                    refuseInvitation(data, invite);
                }
            }

            @Override
            public void onClickParent(final NewXFriendsBean.DataBean data) {
                if (msgs != null) {
                    for (InviteMessage msg : msgs) {
                        if (msg.getFrom().equals(data.getUser_id())) {
                            break;
                        }
                    }
                }
                // Opens the detail screen for the clicked item, passing the server-side bean
                // rather than the local record.
                UserValiInforActivity.lauch(NewXFriendsActivity.this, data);
            }
        });

        refresh_acti_fragment.setEnableRefresh(true);//是否启用下拉刷新功能
        refresh_acti_fragment.setEnableLoadMore(true);//是否启用上拉加载功能
        refresh_acti_fragment.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh and load-more both call getDetail, which fetches the whole invite list
                // each time.
                if (RxNetTool.isNetworkAvailable(NewXFriendsActivity.this)) {
                    getDetail(true);
                } else {
                    showToast("网络不给力，请检查网络设置");
                    // Without network no request is made, so load() has to end the spinner here or
                    // it would keep running.
                    load();
                }
            }
        });

        refresh_acti_fragment.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (RxNetTool.isNetworkAvailable(NewXFriendsActivity.this)) {
                    getDetail(false);
                } else {
                    showToast("网络不给力，请检查网络设置");
                    load();
                }
            }
        });

        getDetail(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points to this instance, so a newer
        // instance created before this one is destroyed keeps its reference.
        if (newXFriendsActivity == this) {
            newXFriendsActivity = null;
        }
        // Same guard for the static field on UserValiInforActivity, which is cleared only when it
        // refers to this activity.
        if (UserValiInforActivity.lastActivity == this) {
            UserValiInforActivity.lastActivity = null;
        }
    }

    //关闭SmartRefreshLayout
    private void load() {
        // Ends both the refresh and the load-more animation whichever one is running; any
        // exception is printed and swallowed.
        try {
            if (refresh_acti_fragment != null) {
                refresh_acti_fragment.finishRefresh();
                refresh_acti_fragment.finishLoadMore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no saved token the spinners are stopped and nothing is requested or shown. Otherwise it
     * shows the loading dialog and requests the invite list. A "200" code replaces the adapter
     * items, "502" shows the message and runs the expired-login handling, and any other code only
     * shows the message.
     */
    public void getDetail(final boolean refresh) {
        String token = ShareTokenUtils.getToken(this);
        //判断token是否存在
        if (TextUtils.isEmpty(token)) {
            load();
            return;
        }

        showLogdingDialog("加载中,请稍后");

        Request req = RequestBuilderUtil.requestInviteList(token);

        RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                // Returning false rejects the cached string, so only the network result reaches
                // onSuccess.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // The dialog and spinners are closed before parsing, so a malformed body cannot
                // leave them on screen.
                dismissLogdingDialog();
                load();
                LogUtils.e(TAG, result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getString turns a numeric code into its text form, so both "200" and 200
                        // in the JSON match here.
                        if ("200".equals(jsonObject.getString("code"))) {
                            Gson gson = new Gson();
                            NewXFriendsBean actiDetailBean = gson.fromJson(result, NewXFriendsBean.class);
                            // When the bean or its data field is missing, the adapter keeps
                            // whatever items it already had.
                            if (actiDetailBean != null && actiDetailBean.getData() != null) {
                                List<NewXFriendsBean.DataBean> dataBeans = actiDetailBean.getData();
                                newXFriendsAdapter.updateItems(dataBeans);
                            }
                        } else if ("502".equals(jsonObject.getString("code"))) {
                            showToast(jsonObject.getString("message"));
                            ToolsUtils.overdueLogin(mActivity);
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
                load();
                // A failed request is only logged; the user sees no toast on this path.
                if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                    LogUtils.e(TAG, "异常 result:" + ex.getMessage());
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 同意好友请求或者群邀请
     */
    private void acceptInvitation(final NewXFriendsBean.DataBean data, final InviteMessage msg) {
        // The dialog stays up during both the server call and the SDK call; touching outside
        // cannot dismiss it.
        final ProgressDialog pd = new ProgressDialog(this);
        String str1 = getResources().getString(R.string.Are_agree_with);
        getResources().getString(R.string.Has_agreed_to);
        final String str3 = getResources().getString(R.string.Agree_with_failure);
        pd.setMessage(str1);
        pd.setCanceledOnTouchOutside(false);
        pd.show();


        onAgree(data.getUser_id(), new OnCallback() {
            @Override
            public void onCompleted() {
                // With no local record there is nothing to sync with the SDK or the DB, so the
                // server's acceptance is final and the list is reloaded right away.
                if (msg == null) {
                    if (pd != null) {
                        pd.dismiss();
                    }
                    getDetail(true);
                    return;
                }
                // The SDK calls and the DB write run on a new thread; UI work goes back through
                // runOnUiThread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // 调用sdk的同意方法（好友请求不调用sdk）
                            if (msg.getStatus() == InviteMessage.InviteMessageStatus.BEAPPLYED) { //同意加群申请
                                EMClient.getInstance().groupManager().acceptApplication(msg.getFrom(), msg.getGroupId());
                            } else if (msg.getStatus() == InviteMessage.InviteMessageStatus.GROUPINVITATION) { //同意加群邀请
                                EMClient.getInstance().groupManager().acceptInvitation(msg.getGroupId(), msg.getGroupInviter());
                            }
                            // The status becomes AGREED whichever branch ran, including when
                            // neither SDK call matched.
                            msg.setStatus(InviteMessage.InviteMessageStatus.AGREED);
                            // 更新db
                            ContentValues values = new ContentValues();
                            // The status is stored as the enum's ordinal, so the saved number
                            // follows the declaration order of InviteMessageStatus.
                            values.put("status", msg.getStatus().ordinal());
                            messgeDao.updateMessage(msg.getId(), values);

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        if (pd != null) {
                                            pd.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    getDetail(true);
                                }
                            });
                        } catch (Exception e) {
                            // If the SDK call or the DB write throws, the list is still reloaded
                            // and a long failure toast is shown; the local status may already have
                            // been changed in memory.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    getDetail(true);
                                    try {
                                        if (pd != null) {
                                            pd.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Toast.makeText(NewXFriendsActivity.this, str3, Toast.LENGTH_LONG).show();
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getDetail(true);
            }
        });

    }

    /**
     * 拒绝好友请求或者群邀请
     */
    private void refuseInvitation(final NewXFriendsBean.DataBean data, final InviteMessage msg) {
        // Mirrors acceptInvitation with these differences: with no local record it only dismisses
        // the dialog without reloading, it also declines ordinary friend requests through the SDK,
        // and server failures do not trigger a reload.
        final ProgressDialog pd = new ProgressDialog(this);
        String str1 = getResources().getString(R.string.Are_refuse_with);
        getResources().getString(R.string.Has_refused_to);
        final String str3 = getResources().getString(R.string.Refuse_with_failure);
        pd.setMessage(str1);
        pd.setCanceledOnTouchOutside(false);
        pd.show();


        onRefuse(data.getUser_id(), new OnCallback() {
            @Override
            public void onCompleted() {
                if (msg == null) {
                    pd.dismiss();
                    return;
                }
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // 调用sdk的拒绝方法
                            if (msg.getStatus() == InviteMessage.InviteMessageStatus.BEINVITEED) { //拒绝好友请求
                                EMClient.getInstance().contactManager().declineInvitation(msg.getFrom());
                            } else if (msg.getStatus() == InviteMessage.InviteMessageStatus.BEAPPLYED) { //拒绝加群申请
                                // Group decline calls pass an empty string as the reason.
                                EMClient.getInstance().groupManager().declineApplication(msg.getFrom(), msg.getGroupId(), "");
                            } else if (msg.getStatus() == InviteMessage.InviteMessageStatus.GROUPINVITATION) { //拒绝加群邀请
                                EMClient.getInstance().groupManager().declineInvitation(msg.getGroupId(), msg.getGroupInviter(), "");
                            }
                            // Set after whichever SDK branch ran, or when none matched, then saved
                            // to the DB as the ordinal.
                            msg.setStatus(InviteMessage.InviteMessageStatus.REFUSED);

                            // 更新db
                            ContentValues values = new ContentValues();
                            values.put("status", msg.getStatus().ordinal());
                            messgeDao.updateMessage(msg.getId(), values);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        pd.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    getDetail(true);
                                }
                            });
                        } catch (Exception e) {
                            // On failure the dialog is closed and the toast appends the exception
                            // message to the failure text; unlike the accept path, the list is not
                            // reloaded.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        pd.dismiss();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    Toast.makeText(NewXFriendsActivity.this, str3 + e.getMessage(), Toast.LENGTH_SHORT).show();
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //接受好友邀请
    private void onAgree(String target_user_id, final OnCallback delCallback) {
        String token = ShareTokenUtils.getToken(this);
        //判断token是否存在
        if (TextUtils.isEmpty(token)) {
            return;
        }

        Request req = RequestBuilderUtil.requestAgree(token, target_user_id);

        RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    //拒绝或删除好友邀请
    private void onRefuse(String target_user_id, final OnCallback delCallback) {
        String token = ShareTokenUtils.getToken(this);
        //判断token是否存在
        if (TextUtils.isEmpty(token)) {
            return;
        }

        Request req = RequestBuilderUtil.requestRefuse(token, target_user_id);

        RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Outcome contract for onAgree and onRefuse. onCompleted runs only for a "200" reply and
     * onError for every other handled result; a cancelled request calls neither. Both run on
     * whatever thread the request service delivers its callbacks on.
     */
    public interface OnCallback {
        void onCompleted();

        void onError();
    }

}
