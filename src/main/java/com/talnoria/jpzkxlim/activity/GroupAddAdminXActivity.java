/*
 * Shows a group's members split into a managers section and a members section, lets the user
 * search them, and promotes or demotes a member by calling the app server and then the chat SDK.
 * getDetail fetches the member list, and upDataUI sorts it into the two lists and then clears the
 * search box, which makes the text watcher push the full list to the adapter. Each adapter click
 * goes through onAdapterClick to addManager or delManager. On success, these update the local
 * cache, the SDK group admins and a group command message, and then reload through getDetail. A
 * matching broadcast also triggers a reload, and finish reports any change to the caller with
 * result code 99.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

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
import com.talnoria.jpzkxlim.adapter.AddAdminXAdapter;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class GroupAddAdminXActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "GroupAddAdminActivity";
    private ClearEditText edit_xsearch = null;
    private RecyclerView rvPick;
    /**
     * Filled from the intent extra. When it is null or empty, nothing is loaded and no manager
     * change is sent.
     */
    private String groupId = "";
    /**
     * The signed-in user's id, compared with each member's user_id so the user never appears as a
     * promotable member.
     */
    private String username = "";

    /**
     * Search results, rebuilt from scratch on every non-empty text change; ordinary members go in
     * the first list and managers in the second.
     */
    private ArrayList<MemberBean> selectedCountries = new ArrayList<>();
    private ArrayList<MemberBean> selectedManagerCountries = new ArrayList<>();
    /**
     * Last list loaded from the server, split by manager status. allCountries is also the list the
     * adapter is built with before the first load.
     */
    private ArrayList<MemberBean> allCountries = new ArrayList<>();
    private ArrayList<MemberBean> allManagerCountries = new ArrayList<>();
    /**
     * dataList is the full list shown when the search box is empty, and selecteddataList is the
     * combined search result. Both put managers first.
     */
    private ArrayList<MemberBean> dataList = new ArrayList<>();
    private ArrayList<MemberBean> selecteddataList = new ArrayList<>();

    private AddAdminXAdapter adapter = null;
    /**
     * Becomes true on any member click and after a successful change. finish reads it, possibly
     * from a different thread than the one that wrote it.
     */
    private volatile boolean istype = false;

    /**
     * Request code 99 pairs with the result code 99 that finish sets, so the caller can tell that
     * managers may have changed.
     */
    public static void lauch(Activity context, String groupId) {
        Intent intent = new Intent();
        intent.setClass(context, GroupAddAdminXActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivityForResult(intent, 99);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null here. The TextUtils.isEmpty checks below treat null the same
        // as empty.
        groupId = getIntent().getStringExtra("groupId");
        username = DemoHelper.getInstance().getCurrentUsernName();
        View view = LayoutInflater.from(this).inflate(R.layout.activity_x_groupadmin, null, false);
        setContentView(view);
        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public void onClickBack() {
                GroupAddAdminXActivity.this.finish();
            }

            @Override
            public void onClickSearch() {

            }

            @Override
            public void onClickSaveOrAdd(View v) {

            }

        });
        rvPick = findViewById(R.id.rv_pick);
        edit_xsearch = findViewById(R.id.edit_xsearch);
        try {
            // Keeps the keyboard hidden when the screen opens and resizes the window when the
            // keyboard is shown, so the list stays visible.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter starts on the still-empty allCountries; later content arrives only through
        // adapter.upDate.
        adapter = new AddAdminXAdapter(this, allCountries);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvPick.setLayoutManager(manager);
        rvPick.setHasFixedSize(true);
        rvPick.setAdapter(adapter);
        rvPick.getLayoutManager().setAutoMeasureEnabled(false);
        //设置监听
        edit_xsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    String string = editable.toString();
                    // Text such as "an" runs the filter, while empty text shows dataList again,
                    // which is how a reload reaches the screen.
                    if (string.length() > 0) {
                        selectedCountries.clear();
                        selectedManagerCountries.clear();
                        for (MemberBean country : allCountries) {
                            // Case-insensitive substring match on any of four fields. Typing "AN"
                            // matches a nickname of "Anna". A null field throws inside the try, so
                            // the adapter keeps whatever it showed before.
                            if (country.group_user_nickname.toLowerCase().contains(string.toLowerCase()) ||
                                    country.id_card.toLowerCase().contains(string.toLowerCase()) ||
                                    country.friend_name.toLowerCase().contains(string.toLowerCase()) ||
                                    country.user_name.toLowerCase().contains(string.toLowerCase())) {
                                // Each match is copied into a new MemberBean, so the search lists
                                // never share entries with allCountries.
                                MemberBean memberBean = new MemberBean(country.is_administrator, country.portrait,
                                        country.groupuser_id, country.group_user_nickname, country.user_id,
                                        country.group_id, country.is_manager, country.user_name, country.friend_name,country.id_card);
                                if (!memberBean.user_id.equals(username)) {
                                    // Only non-managers pass into the members result, so a manager
                                    // in allCountries is dropped here.
                                    if (!getIsmanager(memberBean.is_manager))
                                        selectedCountries.add(memberBean);
                                }
                            }
                        }

                        // Second pass over the manager list, keeping only entries whose is_manager
                        // is exactly "1".
                        for (MemberBean country : allManagerCountries) {
                            if (country.group_user_nickname.toLowerCase().contains(string.toLowerCase()) ||
                                    country.id_card.toLowerCase().contains(string.toLowerCase()) ||
                                    country.friend_name.toLowerCase().contains(string.toLowerCase()) ||
                                    country.user_name.toLowerCase().contains(string.toLowerCase())) {

                                MemberBean memberBean = new MemberBean(country.is_administrator, country.portrait,
                                        country.groupuser_id, country.group_user_nickname, country.user_id,
                                        country.group_id, country.is_manager, country.user_name, country.friend_name,country.id_card);
                                if (!memberBean.user_id.equals(username)) {
                                    if (getIsmanager(memberBean.is_manager))
                                        selectedManagerCountries.add(memberBean);

                                }
                            }
                        }
                        // A header row goes at index 0 only when its section has matches. One
                        // manager match gives the list [header, manager].
                        if (!selectedManagerCountries.isEmpty())
                            selectedManagerCountries.add(0, new MemberBean("群管理"));
                        if (!selectedCountries.isEmpty())
                            selectedCountries.add(0, new MemberBean("群成员"));

                        // Managers are placed before members to match the layout of the full list.
                        selecteddataList.clear();
                        selecteddataList.addAll(selectedManagerCountries);
                        selecteddataList.addAll(selectedCountries);

                        adapter.upDate(selecteddataList);
                    } else {
                        adapter.upDate(dataList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Forwards every row click, with the adapter's action type, to onAdapterClick.
        adapter.setListener(new AddAdminXAdapter.OnItemListener() {
            @Override
            public void onClick(MemberBean country, int type) {
                onAdapterClick(country, type);
            }
        });

        if (!TextUtils.isEmpty(groupId))
            getDetail(groupId);

        // Paired with unregisterReceiver in onDestroy.
        registerMessageReceiver();
    }

    /**
     * 是否是管理员
     */
    public boolean getIsmanager(String is_manager) {
        // Only the exact string "1" counts as a manager. Null, "", "0" and "2" all return false.
        boolean ismanager = false;
        if (!TextUtils.isEmpty(is_manager)) {
            if ("1".equals(is_manager)) {
                ismanager = true;
            }
        }
        return ismanager;
    }

    /**
     * type 0 toggles manager status from the member's current is_manager, type 1 always adds and
     * type 2 always removes. Any other type sets only istype. The local cache is written once the
     * server accepts the change: "1" marks a manager and "2" does not.
     */
    public void onAdapterClick(MemberBean country, int type) {
        // A null country is ignored, and istype is left unchanged.
        if (country != null) {
            // The value stays 2 when is_manager is null or not a number. With type 0, such a
            // member is therefore added as a manager. For example, is_manager null gives isnum 2
            // and then addManager.
            int isnum = 2;
            try {
                isnum = Integer.parseInt(country.is_manager);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set before any request is made, so finish reports a change even when the request
            // later fails.
            istype = true;
            switch (type) {
                case 0:
                    if (isnum == 1) {
                        if (!TextUtils.isEmpty(groupId)) {
                            delManager(groupId, country.user_id);
                        }
                    } else {
                        if (!TextUtils.isEmpty(groupId)) {
                            addManager(groupId, country.user_id);
                        }
                    }
                    break;
                case 1:
                    if (!TextUtils.isEmpty(groupId)) {
                        addManager(groupId, country.user_id);
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(groupId)) {
                        delManager(groupId, country.user_id);
                    }
                    break;
            }
        }
    }

    /**
     * 注册接收消息广播
     */
    private void registerMessageReceiver() {
        try {
            // Reloads the member list when another screen announces a change for this same group.
            exitMainlogon = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        LogUtils.e(TAG, intent.getAction());
                        if ("GroupDetails.Exit".equals(intent.getAction())) {
                            String newgroupid = intent.getStringExtra("groupid");
                            String auth = intent.getStringExtra("qun_auth");
                            if (!TextUtils.isEmpty(newgroupid)) {
                                if (groupId.equals(newgroupid)) {
                                    // Only a broadcast that carries a non-empty qun_auth extra
                                    // causes a reload; one with the group id alone is ignored.
                                    if (!TextUtils.isEmpty(auth))
                                        getDetail(groupId);
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("GroupDetails.Exit");
            registerReceiver(exitMainlogon, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver exitMainlogon;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception is swallowed, which also covers the case where registration failed and
            // exitMainlogon is still null.
            unregisterReceiver(exitMainlogon);
        } catch (Exception e) {
        }
    }

    /**
     * 发送消息给群
     */
    private void sentQunMsg(final String groupid, String managementid, int auth) {

        try {
            // Cached group info read from UserCacheManager, which is handed to
            // Constant.sendMessageToIos along with the message.
            GroupCacheInfo groupCacheInfo = UserCacheManager.getGroup(groupid);
            EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
            cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
            EMCmdMessageBody cmdBody = new EMCmdMessageBody("");
            // These attributes carry the payload: the "qun" type, the qun_auth marker, the group
            // id, the affected user and the 1 or 2 auth code.
            cmdMsg.setAttribute("type", "qun");
            cmdMsg.setAttribute("qun_auth", "qun_auth");
            cmdMsg.setAttribute("id", groupid);
            cmdMsg.setAttribute("managementid", managementid);
            cmdMsg.setAttribute("auth", auth);
            Constant.sendMessageToIos(cmdMsg, "", groupCacheInfo);
            //设置接收人
            cmdMsg.setTo(groupid);
            //添加消息体
            cmdMsg.addBody(cmdBody);
            EMClient.getInstance().chatManager().sendMessage(cmdMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加管理员
     */
    private void addManager(final String groupid, final String admin) {
        // Without a stored token, no request is made and only the loading dialog is dismissed.
        String token = ShareTokenUtils.getToken(mActivity);
        if (TextUtils.isEmpty(token)) {
            dismissLogdingDialog();
        } else {
            showLogdingDialog("添加中,请稍后");
            // The callback below uses the groupId field rather than the groupid parameter;
            // onAdapterClick passes that same field.
            final RequestService.Request req = RequestBuilderUtil.requestAddManager(token, groupid, admin);
            RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {

                @Override
                public boolean onCache(String s) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            // The server signals success with the string "200" in the code field.
                            // The local cache is then marked "1" before the SDK call runs.
                            if ("200".equals(jsonObject.getString("code"))) {
                                GusNCacheManager.editGroupUSNManager(groupId, admin, "1");
                                // addGroupAdmin declares HyphenateException and runs on a
                                // ThreadTool worker, not on the UI thread.
                                ThreadTool.I().executeSafe(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            EMClient.getInstance().groupManager().addGroupAdmin(groupId, admin);
                                            // The command message is sent only after the SDK call
                                            // returns without throwing.
                                            sentQunMsg(groupId, admin, 1);
                                            // Dialog and reload work is posted back to the UI
                                            // thread, because getDetail shows a dialog and
                                            // upDataUI touches views.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissLogdingDialog();
                                                    istype = true;
                                                    if (!TextUtils.isEmpty(groupId)) {
                                                        getDetail(groupId);
                                                    }
                                                }
                                            });
                                        } catch (HyphenateException e) {
                                            dismissLogdingDialog();
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            } else {
                                // Any other code shows the server's message field. A response
                                // without a message field throws JSONException, which the catch
                                // below handles by only dismissing the dialog.
                                dismissLogdingDialog();
                                showToast(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            dismissLogdingDialog();
                            e.printStackTrace();
                        }
                    } else {
                        // An empty body counts as a failure, and no cache or SDK change is made.
                        dismissLogdingDialog();
                        showToast("请求失败");
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    // Network errors only close the dialog and log; the user sees no toast here.
                    dismissLogdingDialog();
                    if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
                        LogUtils.e(TAG, "异常 result:" + throwable.getMessage());
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * 移除管理员
     */
    private void delManager(final String groupid, final String admin) {
        String token = ShareTokenUtils.getToken(mActivity);
        // A missing token means no request and no change.
        if (TextUtils.isEmpty(token)) {
            dismissLogdingDialog();
        } else {
            showLogdingDialog("移除中,请稍后");
            final RequestService.Request req = RequestBuilderUtil.requestOldManager(token, groupid, admin);
            RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {

                @Override
                public boolean onCache(String s) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            // Only "200" counts as success; on that code the cache entry is marked
                            // "2".
                            if ("200".equals(jsonObject.getString("code"))) {
                                GusNCacheManager.editGroupUSNManager(groupId, admin, "2");
                                ThreadTool.I().executeSafe(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Runs on the worker thread; if it throws, the command
                                            // message is not sent and no reload happens.
                                            EMClient.getInstance().groupManager().removeGroupAdmin(groupId, admin);
                                            sentQunMsg(groupId, admin, 2);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissLogdingDialog();
                                                    // Set again here even though onAdapterClick already
                                                    // set it, and then the list is rebuilt from the
                                                    // server.
                                                    istype = true;
                                                    if (!TextUtils.isEmpty(groupId)) {
                                                        getDetail(groupId);
                                                    }
                                                }
                                            });
                                        } catch (HyphenateException e) {
                                            dismissLogdingDialog();
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            } else {
                                // The server's message is shown to the user, and nothing is
                                // written to the cache.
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
                public void onError(Throwable throwable, boolean isOnCallback) {
                    dismissLogdingDialog();
                    if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
                        LogUtils.e(TAG, "异常 result:" + throwable.getMessage());
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * 加载数据
     */
    private void getDetail(String groupId) {
        String token = ShareTokenUtils.getToken(this);
        // With no token, nothing is requested and the current lists stay as they are.
        if (!TextUtils.isEmpty(token)) {
            showLogdingIsDialog("");
            RequestService.Request req = RequestBuilderUtil.requestGroupUList(token, groupId);
            RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String s) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    // The dialog is closed before parsing, so a parse failure leaves no dialog
                    // open.
                    dismissLogdingDialog();
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            if ("200".equals(jsonObject.getString("code"))) {
                                Gson gson = new Gson();
                                // Gson maps the whole response into GroupUserListBean. A null bean
                                // or null data list leaves the screen unchanged.
                                GroupUserListBean contXBean = gson.fromJson(result, GroupUserListBean.class);
                                if (contXBean != null) {
                                    if (contXBean.getData() != null) {
                                        List<GroupUserListBean.DataBean> dataBeans = contXBean.getData();
                                        upDataUI(dataBeans);
                                    }
                                }
                            } else if ("502".equals(jsonObject.getString("code"))) {
                                // Code "502" shows the server message and hands off to
                                // ToolsUtils.overdueLogin. Other non-200 codes are ignored.
                                showToast(jsonObject.getString("message"));
                                ToolsUtils.overdueLogin(mActivity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    dismissLogdingDialog();
                    if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
                        LogUtils.e("UserWeb", "异常 result:" + throwable.getMessage());
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    private void upDataUI(List<GroupUserListBean.DataBean> GroupUserAll) {
        // Both lists are cleared first, so a reload replaces rather than appends.
        allCountries.clear();
        allManagerCountries.clear();
        for (GroupUserListBean.DataBean dataBean : GroupUserAll) {
            MemberBean memberBean = new MemberBean(dataBean.getIs_administrator(), dataBean.getPortrait(),
                    dataBean.getGroupuser_id(), dataBean.getGroup_user_nickname(), dataBean.getUser_id(),
                    dataBean.getGroup_id(), dataBean.getIs_manager(), dataBean.getUser_name(), dataBean.getFriend_name(),dataBean.getId_card());
            // The current user, when not a manager, matches neither branch and is left out
            // entirely. A manager, including the current user, goes into the manager list.
            if (!dataBean.getUser_id().equals(username) && !dataBean.getIsmanager()) {
                allCountries.add(memberBean);
            } else {
                if (dataBean.getIsmanager()) {
                    allManagerCountries.add(memberBean);
                }
            }
        }
        // Headers are added only when at least one manager exists. With no managers, the members
        // section gets no "群成员" header either.
        if (!allManagerCountries.isEmpty()) {
            allManagerCountries.add(0, new MemberBean("管理员"));
            allCountries.add(0, new MemberBean("群成员"));
        }
        dataList.clear();
        dataList.addAll(allManagerCountries);
        dataList.addAll(allCountries);
        // This triggers afterTextChanged with empty text, which pushes dataList to the adapter. It
        // also clears any search the user had typed.
        edit_xsearch.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Goes through the overridden finish, so the result code still depends on istype.
            case R.id.left_layout:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // Result 99 is set only when istype is true. Otherwise the caller receives the default
        // result.
        if (istype) {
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
