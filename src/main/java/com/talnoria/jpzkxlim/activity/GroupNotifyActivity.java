/*
 * Lists the group notifications held as messages in one chat conversation, whose id arrives as the
 * "usetid" extra. updata loads every message of that conversation, marks them read, decrypts each
 * text body and parses it as GroupNotifyBean JSON. It then puts the list in allCountries, newest
 * first, and hands it to the adapter on the UI thread. onResume registers the activity as an
 * EMMessageListener and reloads. onPause unregisters it, so live updates arrive only while the
 * page is in front. A received message for the same id, a pull-to-refresh, or clearing through the
 * header dialog all rerun updata. The conversation and allCountries fields are the state that
 * these paths share.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.easeui.utils.AesUtils;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.adapter.GroupNotifyAdapter;
import com.talnoria.jpzkxlim.bean.GroupNotifyBean;
import com.talnoria.jpzkxlim.dialog.DeleGroupMsgDialog;
import com.talnoria.jpzkxlim.dialog.PublicDialog;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.talnoria.jpzkxlim.view.IosPickBottomDialog;
import com.vondear.rxtools.RxNetTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 群通知
 */

public class GroupNotifyActivity extends BaseActivity implements EMMessageListener {

    private final static String TAG = "GroupNotifyActivity";
    private HeaderView header_view;
    /**
     * The conversation id that every load and incoming-message match is keyed on. Without it,
     * updata only ends the refresh animation.
     */
    private String usetid = "";
    private String username = "";
    private GroupNotifyAdapter groupNotifyAdapter;
    private SmartRefreshLayout refresh_groupnotify;
    private RecyclerView rv_groupnotify;
    /**
     * The list the adapter shows. updata clears and refills it in place on each load.
     */
    private List<GroupNotifyBean> allCountries = new ArrayList<>();
    /**
     * Created on the first header tap and reused after that. Its listener therefore holds the same
     * conversation field each time.
     */
    private IosPickBottomDialog iosPickBottomDialog;

    /**
     * 开启该页面
     *
     * @param context
     */
    public static void lauch(Activity context, String usetid) {
        Intent intent = new Intent();
        intent.setClass(context, GroupNotifyActivity.class);
        intent.putExtra("usetid", usetid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usetid = getIntent().getStringExtra("usetid");
        username = DemoHelper.getInstance().getCurrentUsernName();
        View view = LayoutInflater.from(this).inflate(R.layout.activity_groupnotify, null, false);
        setContentView(view);
        header_view = (HeaderView) findViewById(R.id.header_view);
        header_view.setTitle("群通知");
        // The header's add button opens a confirm sheet. Picking any entry clears the whole
        // conversation and reloads, which leaves the list empty.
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
                if (iosPickBottomDialog == null) {
                    iosPickBottomDialog = new IosPickBottomDialog(GroupNotifyActivity.this);
                    iosPickBottomDialog.setOnSelectedListener(new IosPickBottomDialog.OnSelectedListener() {
                        @Override
                        public void onSelected(int position) {
                            // conversation is set only by updata with a non-empty id. If it is
                            // null, the reload just ends the refresh.
                            if (conversation != null) {
                                conversation.clearAllMessages();
                            }
                            updata();
                        }
                    });
                }
                iosPickBottomDialog.show("清空所有群通知");
            }
        });
        refresh_groupnotify = (SmartRefreshLayout) findViewById(R.id.refresh_groupnotify);
        rv_groupnotify = (RecyclerView) findViewById(R.id.rv_groupnotify);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_groupnotify.setLayoutManager(linearLayoutManager);
        groupNotifyAdapter = new GroupNotifyAdapter(this);
        if (allCountries == null) {
            allCountries = new ArrayList<>();
        }
        // The adapter starts with the empty list. Items appear when onResume calls updata.
        groupNotifyAdapter.updateItems(allCountries);
        rv_groupnotify.setAdapter(groupNotifyAdapter);
        rv_groupnotify.addItemDecoration(getRecyclerViewDivider(R.drawable.recyclerview_divider));
        groupNotifyAdapter.setListener(new GroupNotifyAdapter.OnItemListener() {
            @Override
            public void onClick(GroupNotifyBean data, int type) {
                if (data != null) {
                    switch (type) {
                        default:
                            break;
                    }
                }
            }
        });
        // Only pull-to-refresh is enabled. Load-more is turned off, and its listener only stops
        // the animation in any case.
        refresh_groupnotify.setEnableRefresh(true);
        refresh_groupnotify.setEnableLoadMore(false);
        refresh_groupnotify.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                if (RxNetTool.isNetworkAvailable(GroupNotifyActivity.this)) {
                    updata();
                } else {
                    showToast("网络不给力，请检查网络设置");
                    load();
                }
            }
        });

        refresh_groupnotify.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                if (RxNetTool.isNetworkAvailable(GroupNotifyActivity.this)) {
                    load();
                } else {
                    showToast("网络不给力，请检查网络设置");
                    load();
                }
            }
        });
    }

    /**
     * Builds a vertical divider that draws the given drawable between rows.
     */
    public RecyclerView.ItemDecoration getRecyclerViewDivider(@DrawableRes int drawableRes) {
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(drawableRes);
        divider.setDrawable(drawable);
        return divider;
    }

    private DeleGroupMsgDialog deleMsgDialog = null;
    private PublicDialog clearNotify;

    private void updata() {
        if (!TextUtils.isEmpty(usetid)) {
            // The final true makes the chat SDK create the conversation if none exists yet. The
            // type comes from EaseCommonUtils.getConversationType(1).
            conversation = EMClient.getInstance().chatManager().getConversation(usetid, EaseCommonUtils.getConversationType(1), true);
            if (conversation != null) {

                if (allCountries == null) {
                    allCountries = new ArrayList<>();
                }
                // Clearing first prevents duplicate rows on reload. When there are no messages,
                // the empty list is still passed to the adapter below.
                allCountries.clear();
                List<EMMessage> emMessageList = conversation.getAllMessages();
                if (emMessageList != null && emMessageList.size() > 0) {
                    conversation.markAllMessagesAsRead();
                    try {
                        List<GroupNotifyBean> groupNotifyBeanList = new ArrayList<>();
                        Gson gson = new Gson();
                        for (EMMessage emMessage : emMessageList) {
                            GroupNotifyBean groupNotifyBean = new GroupNotifyBean();
                            // The body is cast to a text body. A body of another type throws here,
                            // and the outer catch ends the loop before the copy step, so
                            // allCountries stays empty.
                            EMTextMessageBody emMessageBody = (EMTextMessageBody) emMessage.getBody();
                            if (emMessageBody != null) {
                                String str = emMessageBody.getMessage();
                                // Only non-empty bodies are decrypted. An empty body goes to Gson
                                // unchanged.
                                if (!TextUtils.isEmpty(str)) {
                                    str = AesUtils.I().decryptI(str);
                                }
                                GroupNotifyBean groupNotifyBean1 = null;
                                // Text that isn't valid JSON leaves groupNotifyBean1 null. The row
                                // is still added, with only its content set.
                                try {
                                    groupNotifyBean1 = gson.fromJson(str, GroupNotifyBean.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                if (groupNotifyBean1 != null) {
                                    groupNotifyBean.setGroup_id(groupNotifyBean1.getGroup_id());
                                    groupNotifyBean.setGroup_name(groupNotifyBean1.getGroup_name());
                                    groupNotifyBean.setGroup_portrait(groupNotifyBean1.getGroup_portrait());
                                    groupNotifyBean.setMsg(groupNotifyBean1.getMsg());
                                }
                                // Each row keeps the decrypted text as content, whether or not the
                                // parse succeeded.
                                groupNotifyBean.setContent(str);
                            }
                            groupNotifyBeanList.add(groupNotifyBean);
                        }
                        try {
                            // Copies the rows in reverse, so the conversation's last message comes
                            // first. With 3 rows, i runs 2, 1, 0, and i % 3 equals i each time.
                            for (int i = groupNotifyBeanList.size() - 1; i > -1; i--) {
                                GroupNotifyBean groupNotifyBean = groupNotifyBeanList.get(i % groupNotifyBeanList.size());
                                allCountries.add(groupNotifyBean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // updata is also reached from onMessageReceived, so the adapter update is
                    // posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {

                            if (allCountries != null && groupNotifyAdapter != null) {
                                groupNotifyAdapter.updateItems(allCountries);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs on every path, including an empty id, so a pull-to-refresh spinner always stops.
        load();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and removing in onPause keeps the listener paired with the visible
        // period. The reload picks up messages that arrived while paused.
        EMClient.getInstance().chatManager().addMessageListener(this);
        updata();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleMsgDialog = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Despite its name, it loads nothing. It only ends any running refresh and load-more
     * animations.
     */
    private void load() {
        try {
            if (refresh_groupnotify != null) {
                refresh_groupnotify.finishRefresh();
                refresh_groupnotify.finishLoadMore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private EMConversation conversation = null;

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            try {
                String username;
                // Group and chat-room messages are matched by their target, and other messages by
                // their sender. The recipient and conversation id are also checked against usetid.
                if (message.getChatType() == EMMessage.ChatType.GroupChat
                        || message.getChatType() == EMMessage.ChatType.ChatRoom)
                    username = message.getTo();
                else
                    username = message.getFrom();

                if (username.equals(usetid) || message.getTo().equals(usetid) || message.conversationId().equals(usetid)) {
                    // Each matching message triggers a full reload, so a batch of 3 matching
                    // messages reloads 3 times. The message is then marked read in the
                    // conversation that updata fetched.
                    updata();
                    if (conversation != null) {
                        conversation.markMessageAsRead(message.getMsgId());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                //异常
            }
        }
    }

    /**
     * The other listener events are ignored. The list changes only through received messages,
     * resume, pull-to-refresh or clearing.
     */
    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {

    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> message) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {

    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {

    }
}
