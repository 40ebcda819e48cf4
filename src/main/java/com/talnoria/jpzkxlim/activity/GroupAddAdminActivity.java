/*
 * Lets the user promote ordinary group members to managers and demote managers, for the group
 * whose id arrives in the launching intent. getDetail loads the member list from the server,
 * upDataUI splits it into two master lists, and emptying the search box hands those lists to the
 * two adapters through the text watcher. A tap on a row goes through onAdapterClick to addManager
 * or delManager. Each of those calls the server, updates the local cache, changes the chat SDK's
 * admin list on a worker thread, sends a group command message and then reloads the list. The
 * istype flag is set by any tap and makes finish return result code 99 to the caller started by
 * lauch.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.Constant;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.GroupCacheInfo;
import com.hyphenate.chatuidemo.cache.GusNCacheManager;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.exceptions.HyphenateException;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.adapter.AddAdminAdapter;
import com.talnoria.jpzkxlim.bean.GroupUserListBean;
import com.talnoria.jpzkxlim.bean.MemberBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ThreadTool;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.ClearEditText;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.talnoria.jpzkxlim.view.NoScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class GroupAddAdminActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GroupAddAdminActivity";
    /**
     * Created in registerMessageReceiver and unregistered in onDestroy; it reloads the members
     * when a broadcast reports a permission change for this group.
     */
    private BroadcastReceiver exitMainlogon;
    private RecyclerView rvPick;
    private RecyclerView rvPickManager;
    private TextView tv_manager;
    private TextView tv_person;
    private ClearEditText edit_xsearch = null;
    /**
     * Id of the group being edited, read from the "groupId" extra; requests are sent only when it
     * is non-empty.
     */
    private String groupId = "";
    /**
     * Current user's id, compared with each member's user_id so the user is never offered as a
     * member to promote.
     */
    private String username = "";
    /**
     * Filtered copies shown while the search box has text; both are cleared and rebuilt on every
     * text change.
     */
    private ArrayList<MemberBean> selectedCountries = new ArrayList<>();
    private ArrayList<MemberBean> selectedManagerCountries = new ArrayList<>();
    /**
     * Full lists from the last getDetail; the adapters receive these directly whenever the search
     * text is empty.
     */
    private ArrayList<MemberBean> allCountries = new ArrayList<>();
    private ArrayList<MemberBean> allManagerCountries = new ArrayList<>();
    private AddAdminAdapter adapter = null;
    private AddAdminAdapter adapterManager = null;
    /**
     * Set on any row tap, before the server answers, so finish reports a result even when the
     * change did not go through.
     */
    private volatile boolean istype = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.groupId = getIntent().getStringExtra("groupId");
        this.username = DemoHelper.getInstance().getCurrentUsernName();
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_groupadmin, null, false));
        HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public void onClickBack() {
                GroupAddAdminActivity.this.finish();
            }

            @Override
            public void onClickSearch() {
            }

            @Override
            public void onClickSaveOrAdd(View v) {
            }
        });
        this.rvPick = (RecyclerView) findViewById(R.id.rv_pick);
        TextView view = (TextView) findViewById(R.id.tv_letter);
        this.tv_manager = (TextView) findViewById(R.id.tv_manager);
        this.tv_person = (TextView) findViewById(R.id.tv_person);
        this.rvPickManager = (RecyclerView) findViewById(R.id.rv_pick_manager);
        this.edit_xsearch = (ClearEditText) findViewById(R.id.edit_xsearch);
        try {
            // 18 combines SOFT_INPUT_STATE_HIDDEN and SOFT_INPUT_ADJUST_RESIZE: the keyboard
            // starts hidden and the window resizes around it.
            getWindow().setSoftInputMode(18);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each adapter starts over its master list; later upDate calls swap in either the master
        // list or the filtered list.
        this.adapter = new AddAdminAdapter(this, this.allCountries);
        this.adapterManager = new AddAdminAdapter(this, this.allManagerCountries);
        // Scrolling and auto-measure are turned off on both layout managers, so neither
        // RecyclerView scrolls on its own.
        NoScrollLinearLayoutManager nlm = new NoScrollLinearLayoutManager(this);
        NoScrollLinearLayoutManager nlm1 = new NoScrollLinearLayoutManager(this);
        nlm.setScrollEnabled(false);
        nlm1.setScrollEnabled(false);
        this.rvPick.setLayoutManager(nlm);
        this.rvPick.setHasFixedSize(true);
        this.rvPickManager.setLayoutManager(nlm1);
        this.rvPickManager.setHasFixedSize(true);
        this.rvPick.setAdapter(this.adapter);
        this.rvPickManager.setAdapter(this.adapterManager);
        this.rvPick.getLayoutManager().setAutoMeasureEnabled(false);
        this.rvPickManager.getLayoutManager().setAutoMeasureEnabled(false);
        this.edit_xsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Filters members and managers by nickname, id card, friend name or user name
            @Override
            public void afterTextChanged(Editable s) {
                // Matching is a case-insensitive substring test on four fields, not a regular
                // expression; a null field throws, and the catch leaves the lists as far as they
                // had been filtered.
                try {
                    String regex = s.toString();
                    // Non-empty text rebuilds both filtered lists and returns; empty text falls
                    // through to show both master lists.
                    if (regex.length() > 0) {
                        GroupAddAdminActivity.this.selectedCountries.clear();
                        GroupAddAdminActivity.this.selectedManagerCountries.clear();
                        // Example: typing "li" keeps a member whose friend_name is "Lin", unless
                        // that member is the current user or has is_manager "1".
                        for (MemberBean country : GroupAddAdminActivity.this.allCountries) {
                            if (!country.group_user_nickname.toLowerCase().contains(regex.toLowerCase()) && !country.id_card.toLowerCase().contains(regex.toLowerCase()) && !country.friend_name.toLowerCase().contains(regex.toLowerCase()) && !country.user_name.toLowerCase().contains(regex.toLowerCase())) {
                                GroupAddAdminActivity.this.tv_person.setVisibility(8);
                                GroupAddAdminActivity.this.adapter.upDate(GroupAddAdminActivity.this.selectedCountries);
                            } else {
                                MemberBean memberBean = new MemberBean(country.is_administrator, country.portrait, country.groupuser_id, country.group_user_nickname, country.user_id, country.group_id, country.is_manager, country.user_name, country.friend_name, country.id_card);
                                if (!GroupAddAdminActivity.this.selectedCountries.contains(country)) {
                                    if (memberBean.user_id.equals(GroupAddAdminActivity.this.username) || GroupAddAdminActivity.this.getIsmanager(memberBean.is_manager)) {
                                        GroupAddAdminActivity.this.adapter.upDate(GroupAddAdminActivity.this.selectedCountries);
                                    } else {
                                        GroupAddAdminActivity.this.selectedCountries.add(memberBean);
                                        GroupAddAdminActivity.this.adapter.upDate(GroupAddAdminActivity.this.selectedCountries);
                                    }
                                }
                            }
                        }
                        // The manager pass mirrors the member pass with the manager test inverted:
                        // only matching rows that are managers and not the current user are added.
                        for (MemberBean country2 : GroupAddAdminActivity.this.allManagerCountries) {
                            if (!country2.group_user_nickname.toLowerCase().contains(regex.toLowerCase()) && !country2.id_card.toLowerCase().contains(regex.toLowerCase()) && !country2.friend_name.toLowerCase().contains(regex.toLowerCase()) && !country2.user_name.toLowerCase().contains(regex.toLowerCase())) {
                                GroupAddAdminActivity.this.tv_manager.setVisibility(8);
                                GroupAddAdminActivity.this.adapterManager.upDate(GroupAddAdminActivity.this.selectedManagerCountries);
                            } else {
                                MemberBean memberBean2 = new MemberBean(country2.is_administrator, country2.portrait, country2.groupuser_id, country2.group_user_nickname, country2.user_id, country2.group_id, country2.is_manager, country2.user_name, country2.friend_name, country2.id_card);
                                if (!GroupAddAdminActivity.this.selectedManagerCountries.contains(country2)) {
                                    if (memberBean2.user_id.equals(GroupAddAdminActivity.this.username) || !GroupAddAdminActivity.this.getIsmanager(memberBean2.is_manager)) {
                                        // Both headers are shown once at least one manager has
                                        // matched so far, and hidden otherwise.
                                        if (GroupAddAdminActivity.this.selectedManagerCountries.isEmpty()) {
                                            GroupAddAdminActivity.this.tv_manager.setVisibility(8);
                                            GroupAddAdminActivity.this.tv_person.setVisibility(8);
                                        } else {
                                            GroupAddAdminActivity.this.tv_manager.setVisibility(0);
                                            GroupAddAdminActivity.this.tv_person.setVisibility(0);
                                        }
                                        GroupAddAdminActivity.this.adapterManager.upDate(GroupAddAdminActivity.this.selectedManagerCountries);
                                    } else {
                                        GroupAddAdminActivity.this.selectedManagerCountries.add(memberBean2);
                                        if (GroupAddAdminActivity.this.selectedManagerCountries.isEmpty()) {
                                            GroupAddAdminActivity.this.tv_manager.setVisibility(8);
                                            GroupAddAdminActivity.this.tv_person.setVisibility(8);
                                        } else {
                                            GroupAddAdminActivity.this.tv_manager.setVisibility(0);
                                            GroupAddAdminActivity.this.tv_person.setVisibility(0);
                                        }
                                        GroupAddAdminActivity.this.adapterManager.upDate(GroupAddAdminActivity.this.selectedManagerCountries);
                                    }
                                }
                            }
                        }
                        return;
                    }
                    // Passing the master lists restores the full view; upDataUI relies on this
                    // when it empties the search box.
                    GroupAddAdminActivity.this.adapterManager.upDate(GroupAddAdminActivity.this.allManagerCountries);
                    GroupAddAdminActivity.this.adapter.upDate(GroupAddAdminActivity.this.allCountries);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
        // Both lists send taps to the same handler; the type argument, not the list it came from,
        // decides between add and remove.
        this.adapterManager.setListener(new AddAdminAdapter.OnItemListener() {
            @Override
            public void onClick(MemberBean country, int type) {
                GroupAddAdminActivity.this.onAdapterClick(country, type);
            }
        });
        this.adapter.setListener(new AddAdminAdapter.OnItemListener() {
            @Override
            public void onClick(MemberBean country, int type) {
                GroupAddAdminActivity.this.onAdapterClick(country, type);
            }
        });
        // Without a group id no member list is requested and both lists stay empty.
        if (!TextUtils.isEmpty(this.groupId)) {
            getDetail(this.groupId);
        }
        registerMessageReceiver();
    }

    /**
     * Returns true only for the exact string "1"; null, empty, "2" or any other value counts as
     * not a manager.
     */
    public boolean getIsmanager(String is_manager) {
        boolean isManager = false;
        if (!TextUtils.isEmpty(is_manager) && "1".equals(is_manager)) {
            isManager = true;
        }
        return isManager;
    }

    /**
     * Type 0 toggles the row's current role, type 1 always promotes and type 2 always demotes; a
     * null row or any other type does nothing.
     */
    public void onAdapterClick(MemberBean country, int type) {
        if (country != null) {
            // Defaults to 2, so a missing or non-numeric is_manager makes a type 0 tap promote the
            // member.
            int isnum = 2;
            try {
                isnum = Integer.parseInt(country.is_manager);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set before any request is made, so finish reports a change even when the server
            // refuses it or no group id is present.
            this.istype = true;
            switch (type) {
                case 0:
                    // Example: is_manager "1" parses to 1 and the tap demotes; "2" or "x" leads to
                    // addManager instead.
                    if (isnum == 1) {
                        if (!TextUtils.isEmpty(this.groupId)) {
                            delManager(this.groupId, country.user_id);
                            return;
                        }
                        return;
                    } else if (!TextUtils.isEmpty(this.groupId)) {
                        addManager(this.groupId, country.user_id);
                        return;
                    } else {
                        return;
                    }
                case 1:
                    if (!TextUtils.isEmpty(this.groupId)) {
                        addManager(this.groupId, country.user_id);
                        return;
                    }
                    return;
                case 2:
                    if (!TextUtils.isEmpty(this.groupId)) {
                        delManager(this.groupId, country.user_id);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    private void registerMessageReceiver() {
        try {
            this.exitMainlogon = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        LogUtils.e(GroupAddAdminActivity.TAG, intent.getAction());
                        // A reload happens only when the broadcast names this same group and
                        // carries a non-empty qun_auth extra; broadcasts for other groups are
                        // ignored.
                        if ("GroupDetails.Exit".equals(intent.getAction())) {
                            String newgroupid = intent.getStringExtra("groupid");
                            String auth = intent.getStringExtra("qun_auth");
                            if (!TextUtils.isEmpty(newgroupid) && GroupAddAdminActivity.this.groupId.equals(newgroupid) && !TextUtils.isEmpty(auth)) {
                                GroupAddAdminActivity.this.getDetail(GroupAddAdminActivity.this.groupId);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("GroupDetails.Exit");
            registerReceiver(this.exitMainlogon, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The empty catch absorbs an unregister failure, such as when registration threw and
            // the receiver was never registered.
            unregisterReceiver(this.exitMainlogon);
        } catch (Exception e) {
        }
    }

    /**
     * Sends a group command message announcing a manager change for managementid; auth is 1 for a
     * promotion and 2 for a removal.
     */
    private void sentQunMsg(String groupid, String managementid, int auth) {
        try {
            // The cached group record is passed to Constant.sendMessageToIos, which runs before
            // the recipient and body are set.
            GroupCacheInfo groupCacheInfo = UserCacheManager.getGroup(groupid);
            EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
            cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
            // The command action is empty; the message carries its meaning in the type, qun_auth,
            // id, managementid and auth attributes.
            EMCmdMessageBody cmdBody = new EMCmdMessageBody("");
            cmdMsg.setAttribute("type", "qun");
            cmdMsg.setAttribute("qun_auth", "qun_auth");
            cmdMsg.setAttribute("id", groupid);
            cmdMsg.setAttribute("managementid", managementid);
            cmdMsg.setAttribute("auth", auth);
            Constant.sendMessageToIos(cmdMsg, "", groupCacheInfo);
            // The group id is the recipient because the chat type is GroupChat.
            cmdMsg.setTo(groupid);
            cmdMsg.addBody(cmdBody);
            // Any failure here is caught and printed, so the reload that follows in the callers
            // still runs.
            EMClient.getInstance().chatManager().sendMessage(cmdMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Promotes admin in groupid through server request, cache write, SDK admin change, command
     * message and reload, in that order; every step after the request runs only after the server
     * returns code 200.
     */
    private void addManager(final String groupid, final String admin) {
        String token = ShareTokenUtils.getToken(this.mActivity);
        // Without a saved token no request is made; only the dialog is dismissed.
        if (TextUtils.isEmpty(token)) {
            dismissLogdingDialog();
            return;
        }
        showLogdingDialog("添加中,请稍后");
        RequestService.Request req = RequestBuilderUtil.requestAddManager(token, groupid, admin);
        RequestService.getInstance(this.mActivity).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e(GroupAddAdminActivity.TAG, result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        // Any code other than 200 shows the server's message and stops, leaving
                        // the cache and the SDK unchanged.
                        if ("200".equals(jsonObject1.getString("code"))) {
                            // The cache is written once the server accepts: "1" (manager) and "2"
                            // (not a manager) are the codes that getIsmanager reads.
                            GusNCacheManager.editGroupUSNManager(groupid, admin, "1");
                            // addGroupAdmin is a blocking SDK call that can throw
                            // HyphenateException, so it runs on a ThreadTool worker rather than
                            // the UI thread.
                            ThreadTool.I().executeSafe(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        EMClient.getInstance().groupManager().addGroupAdmin(GroupAddAdminActivity.this.groupId, admin);
                                        GroupAddAdminActivity.this.sentQunMsg(GroupAddAdminActivity.this.groupId, admin, 1);
                                        // The dialog and reload go back to the UI thread;
                                        // getDetail then rebuilds both lists, so the promoted
                                        // member moves to the manager list.
                                        GroupAddAdminActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                GroupAddAdminActivity.this.dismissLogdingDialog();
                                                GroupAddAdminActivity.this.istype = true;
                                                if (!TextUtils.isEmpty(GroupAddAdminActivity.this.groupId)) {
                                                    GroupAddAdminActivity.this.getDetail(GroupAddAdminActivity.this.groupId);
                                                }
                                            }
                                        });
                                    } catch (HyphenateException e) {
                                        // When the SDK change throws, the cache write above
                                        // remains, no command message is sent and no reload
                                        // happens.
                                        GroupAddAdminActivity.this.dismissLogdingDialog();
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            GroupAddAdminActivity.this.dismissLogdingDialog();
                            GroupAddAdminActivity.this.showToast(jsonObject1.getString("message"));
                        }
                    } catch (JSONException e) {
                        GroupAddAdminActivity.this.dismissLogdingDialog();
                        e.printStackTrace();
                    }
                } else {
                    // An empty response body is treated as a failed request.
                    GroupAddAdminActivity.this.dismissLogdingDialog();
                    GroupAddAdminActivity.this.showToast("请求失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors only close the dialog and log the message; no toast is shown.
                GroupAddAdminActivity.this.dismissLogdingDialog();
                if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                    LogUtils.e(GroupAddAdminActivity.TAG, "异常 result:" + ex.getMessage());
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
     * Counterpart of addManager for demotion: it uses requestOldManager, writes cache code "2",
     * calls removeGroupAdmin and sends auth 2, in the same order and under the same code 200 rule.
     */
    private void delManager(final String groupid, final String admin) {
        String token = ShareTokenUtils.getToken(this.mActivity);
        if (TextUtils.isEmpty(token)) {
            dismissLogdingDialog();
            return;
        }
        showLogdingDialog("移除中,请稍后");
        RequestService.Request req = RequestBuilderUtil.requestOldManager(token, groupid, admin);
        RequestService.getInstance(this.mActivity).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e(GroupAddAdminActivity.TAG, result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        if ("200".equals(jsonObject1.getString("code"))) {
                            // Code "2" marks the member as no longer a manager, which getIsmanager
                            // reads as false.
                            GusNCacheManager.editGroupUSNManager(groupid, admin, "2");
                            ThreadTool.I().executeSafe(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Runs on the worker thread for the same reason as
                                        // addGroupAdmin in addManager.
                                        EMClient.getInstance().groupManager().removeGroupAdmin(GroupAddAdminActivity.this.groupId, admin);
                                        GroupAddAdminActivity.this.sentQunMsg(GroupAddAdminActivity.this.groupId, admin, 2);
                                        GroupAddAdminActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                GroupAddAdminActivity.this.dismissLogdingDialog();
                                                GroupAddAdminActivity.this.istype = true;
                                                if (!TextUtils.isEmpty(GroupAddAdminActivity.this.groupId)) {
                                                    GroupAddAdminActivity.this.getDetail(GroupAddAdminActivity.this.groupId);
                                                }
                                            }
                                        });
                                    } catch (HyphenateException e) {
                                        GroupAddAdminActivity.this.dismissLogdingDialog();
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            GroupAddAdminActivity.this.dismissLogdingDialog();
                            GroupAddAdminActivity.this.showToast(jsonObject1.getString("message"));
                        }
                    } catch (JSONException e) {
                        GroupAddAdminActivity.this.dismissLogdingDialog();
                        e.printStackTrace();
                    }
                } else {
                    GroupAddAdminActivity.this.dismissLogdingDialog();
                    GroupAddAdminActivity.this.showToast("请求失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                GroupAddAdminActivity.this.dismissLogdingDialog();
                if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                    LogUtils.e(GroupAddAdminActivity.TAG, "异常 result:" + ex.getMessage());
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
     * Fetches the member list. Code 200 parses it with Gson and passes it to upDataUI, code 502
     * treats the login as expired, and any other code is ignored apart from closing the dialog.
     */
    private void getDetail(String groupId) {
        String token = ShareTokenUtils.getToken(this);
        if (!TextUtils.isEmpty(token)) {
            // Closed again at the start of onSuccess and in onError.
            showLogdingIsDialog("");
            RequestService.Request req = RequestBuilderUtil.requestGroupUList(token, groupId);
            RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    GroupAddAdminActivity.this.dismissLogdingDialog();
                    LogUtils.e(GroupAddAdminActivity.TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            if ("200".equals(jsonObject1.getString("code"))) {
                                Gson gson = new Gson();
                                GroupUserListBean contXBean = gson.fromJson(result, GroupUserListBean.class);
                                // A null body or null data leaves the previous lists on screen.
                                if (contXBean != null && contXBean.getData() != null) {
                                    List<GroupUserListBean.DataBean> dataBeans = contXBean.getData();
                                    GroupAddAdminActivity.this.upDataUI(dataBeans);
                                }
                            } else if ("502".equals(jsonObject1.getString("code"))) {
                                // Code 502 shows the server message, then hands the activity to
                                // ToolsUtils.overdueLogin.
                                GroupAddAdminActivity.this.showToast(jsonObject1.getString("message"));
                                ToolsUtils.overdueLogin(GroupAddAdminActivity.this.mActivity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    GroupAddAdminActivity.this.dismissLogdingDialog();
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

    // Splits group members into ordinary members (excluding the current user) and managers
    private void upDataUI(List<GroupUserListBean.DataBean> groupUserAll) {
        // Both master lists are cleared first, so each call reflects only the latest response.
        this.allCountries.clear();
        this.allManagerCountries.clear();
        for (GroupUserListBean.DataBean dataBean : groupUserAll) {
            MemberBean memberBean = new MemberBean(dataBean.getIs_administrator(), dataBean.getPortrait(), dataBean.getGroupuser_id(), dataBean.getGroup_user_nickname(), dataBean.getUser_id(), dataBean.getGroup_id(), dataBean.getIs_manager(), dataBean.getUser_name(), dataBean.getFriend_name(), dataBean.getId_card());
            // A current user who is a manager still goes to the manager list; only a current user
            // who is not a manager is dropped. This test uses DataBean's own getIsmanager, not
            // this class's method.
            if (!dataBean.getUser_id().equals(this.username) && !dataBean.getIsmanager()) {
                this.allCountries.add(memberBean);
            } else if (dataBean.getIsmanager()) {
                this.allManagerCountries.add(memberBean);
            }
        }
        // The headers are visible only when at least one manager exists; 8 is View.GONE and 0 is
        // View.VISIBLE.
        if (this.allManagerCountries.isEmpty()) {
            this.tv_manager.setVisibility(8);
            this.tv_person.setVisibility(8);
        } else {
            this.tv_manager.setVisibility(0);
            this.tv_person.setVisibility(0);
        }
        // Setting the text fires afterTextChanged with an empty string, which clears any search
        // and hands the newly filled master lists to both adapters. Without this step the adapters
        // would not be told about the new data.
        this.edit_xsearch.setText("");
    }

    @Override
    public void onClick(View v) {
        // left_layout closes the screen, like the header's back button.
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                return;
            default:
                return;
        }
    }

    /**
     * Starts the screen with request code 99; the caller learns of a change through result code
     * 99, which finish sets.
     */
    public static void lauch(Activity context, String groupId) {
        Intent intent = new Intent();
        intent.setClass(context, GroupAddAdminActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivityForResult(intent, 99);
    }

    @Override
    public void finish() {
        // Result 99 with an empty intent is set only after a tap has set istype; otherwise the
        // caller gets the default RESULT_CANCELED.
        if (this.istype) {
            Intent intent = new Intent();
            setResult(99, intent);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
