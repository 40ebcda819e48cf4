/*
 * Lists a group's members so the current user can hand ownership of the group to one of them.
 * onCreate reads the group id, attaches a search filter and calls getDetail, which fetches the
 * members, drops the entry whose user id equals the current username and any duplicates, sorts the
 * rest by initial letter and fills allCountries, the full list, and selectedCountries, the
 * filtered list the adapter shows. Tapping a member opens a confirmation dialog. Confirming calls
 * setAuth; on a server code of 200 it updates the owner cache, refetches the group from the chat
 * SDK and calls setopenAdmin, which sends a group command message on a worker thread and then
 * finishes the screen with a result.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.GusNCacheManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.adapter.GroupMembXAdapter;
import com.talnoria.jpzkxlim.bean.MemberXBean;
import com.talnoria.jpzkxlim.cache.GroupCacheUtil;
import com.talnoria.jpzkxlim.dialog.PublicDialog;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.AppManager;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ThreadTool;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.ClearEditText;
import com.talnoria.jpzkxlim.view.HeaderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class GroupXStarActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "GroupXStarActivity";
    private ClearEditText edit_xsearch = null;
    private String groupid = "";
    private String username = "";
    /**
     * The adapter is built on this exact list instance, so every update clears and refills it in
     * place rather than assigning a new list.
     */
    private ArrayList<MemberXBean.DataBean> selectedCountries = new ArrayList<>();
    /**
     * Every member kept by getDetail, already de-duplicated and sorted; the search filter always
     * rebuilds selectedCountries from this list.
     */
    private ArrayList<MemberXBean.DataBean> allCountries = new ArrayList<>();
    private GroupMembXAdapter adapter = null;
    /**
     * Holds the confirmation dialog while it is open and is null otherwise; setAdmin checks it so
     * a second tap cannot stack another dialog.
     */
    private PublicDialog douDialog = null;

    /**
     * Starts this screen for a result under request code 2334, passing the group id as the
     * "groupid" extra; after a successful transfer the caller receives result code 101.
     */
    public static void lauch(Activity context, String groupid) {
        Intent intent = new Intent();
        intent.setClass(context, GroupXStarActivity.class);
        intent.putExtra("groupid", groupid);
        context.startActivityForResult(intent, 2334);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View views = LayoutInflater.from(this).inflate(R.layout.activity_groupstar, null, false);
        setContentView(views);
        // If the extra is missing, groupid becomes null and the TextUtils.isEmpty check further
        // down skips loading, leaving an empty list.
        groupid = getIntent().getStringExtra("groupid");
        username = DemoHelper.getInstance().getCurrentUsernName();
        HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public void onClickBack() {
                GroupXStarActivity.this.finish();
            }

            @Override
            public void onClickSearch() {

            }

            @Override
            public void onClickSaveOrAdd(View v) {

            }
        });
        ListView rvPick = (ListView) findViewById(R.id.rv_groupstar);
        edit_xsearch = (ClearEditText) findViewById(R.id.edit_xsearch);
        try {
            getWindow().setSoftInputMode(18);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Because the adapter shares selectedCountries, changing that list and then calling
        // notifyDataSetChanged is enough to redraw the rows.
        adapter = new GroupMembXAdapter(GroupXStarActivity.this, selectedCountries);
        rvPick.setAdapter(adapter);
        adapter.setGrouptype(1);
        // A click on any non-null member leads to the transfer confirmation; the type argument is
        // not used.
        adapter.setListener(new GroupMembXAdapter.OnItemListener() {
            @Override
            public void onClick(MemberXBean.DataBean country, int type) {
                if (country != null) {
                    setAdmin(country);
                }
            }
        });
        edit_xsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String string = s.toString();
                    // Rebuilds the filtered list on every keystroke with a case-insensitive
                    // substring match on user name, id card and friend name. An empty query
                    // matches every member and restores the full list; for example, typing "AN"
                    // keeps a member named "Joanna". If a compared field is null, the exception is
                    // caught and the adapter is not notified for that change.
                    selectedCountries.clear();
                    for (MemberXBean.DataBean country : allCountries) {
                        if (country.getUser_name().toLowerCase().contains(string.toLowerCase())
                                || country.getUser_name().toLowerCase().contains(string.toLowerCase())
                                || country.getId_card().toLowerCase().contains(string.toLowerCase())
                                || country.getFriend_name().toLowerCase().contains(string.toLowerCase())) {
                            // Keeps a member from appearing twice in the filtered list even when
                            // several of its fields match.
                            if (!selectedCountries.contains(country)) {
                                selectedCountries.add(country);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Nothing is requested without a group id, so the list stays empty.
        if (!TextUtils.isEmpty(groupid)) {
            getDetail(groupid);
        }
        AppManager.getAppManager().addActivityGroupid(this);
    }

    /**
     * 列表分割线
     *
     * @param drawableId
     * @return
     */
    public RecyclerView.ItemDecoration getRecyclerViewDivider(@DrawableRes int drawableId) {
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(drawableId));
        return itemDecoration;
    }

    /**
     * Shows the "transfer to <name>?" dialog only when none is open, so taps made while it is
     * showing are ignored. The dismiss listener clears douDialog so the next tap can open a fresh
     * dialog for whichever member was tapped.
     */
    private void setAdmin(MemberXBean.DataBean country) {
        if (douDialog == null) {
            douDialog = new PublicDialog(mActivity, "确定要转让给:", country.getUser_name() + "?");
            douDialog.setClicklistener(new PublicDialog.OnListener() {
                @Override
                public void doConfirm() {
                    if (country != null) {
                        // The cached owner is written only after the server confirms the
                        // transfer.
                        setAuth(groupid, country.getUser_id());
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
     * Asks the server to make user_id the owner of groupid. Without a stored token nothing is sent
     * and the user gets no feedback. On code 200 the steps run in order: owner cache, SDK refetch,
     * command message and closing the screen. Any other code shows the server's "message", and a
     * network error only closes the progress dialog and logs.
     */
    private void setAuth(String groupid, final String user_id) {
        String token = ShareTokenUtils.getToken(this);
        if (!TextUtils.isEmpty(token)) {
            showLogdingDialog("转让中,请稍后");
            RequestService.Request req = RequestBuilderUtil.requestChatGroup(token, groupid, user_id);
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
                                // 保存群当前群主名称
                                GusNCacheManager.editGroupUSNAdmin(groupid, username, user_id);
                                // The refetched group is not used: mGroupEMValueCallBack ignores
                                // both success and error.
                                EMClient.getInstance().groupManager().asyncGetGroupFromServer(groupid, mGroupEMValueCallBack);
                                // 推送到其他列表
                                setopenAdmin(groupid, user_id);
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

    /**
     * Receives the group refetched after a transfer; both methods are empty, so the outcome has no
     * visible effect on this screen.
     */
    private EMValueCallBack<EMGroup> mGroupEMValueCallBack = new EMValueCallBack<EMGroup>() {
        @Override
        public void onSuccess(EMGroup value) {
        }

        @Override
        public void onError(int error, String errorMsg) {

        }
    };

    /**
     * Loads the member list for groupid and replaces both lists with the result. As in setAuth, it
     * does nothing without a token. Code 502 shows the message and hands off to
     * ToolsUtils.overdueLogin, and any other non-200 code only shows the message.
     */
    private void getDetail(String groupid) {
        String token = ShareTokenUtils.getToken(this);
        if (!TextUtils.isEmpty(token)) {
            showLogdingDialog("");
            RequestService.Request req = RequestBuilderUtil.requestGroupUList(token, groupid);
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
                                Gson gson = new Gson();
                                // Gson parses the whole response body, so the member array is read
                                // from MemberXBean's data field.
                                MemberXBean contXBean = gson.fromJson(result, MemberXBean.class);
                                if (contXBean != null) {
                                    if (contXBean.getData() != null) {
// 设置抬头
                                        List<MemberXBean.DataBean> members = new ArrayList<>();
                                        // 去重
                                        for (MemberXBean.DataBean bean : contXBean.getData()) {
                                            // Skips the entry whose user_id equals the current
                                            // username and any entry that equals one already kept.
                                            // setGroupInitialLetter1 runs only for kept members,
                                            // and it has to run before sorting because the
                                            // comparator reads each member's initial letter.
                                            if (!username.equals(bean.getUser_id()) && !members.contains(bean)) {
                                                ToolsUtils.setGroupInitialLetter1(bean);
                                                members.add(bean);
                                            }
                                        }
                                        // 根据a-z进行排序源数据
                                        Collections.sort(members, new Comparator<MemberXBean.DataBean>() {
                                                    @Override
                                                    public int compare(MemberXBean.DataBean lhs, MemberXBean.DataBean rhs) {
                                                        // Members with the same initial letter are ordered
                                                        // by user name; otherwise "#" always goes last and
                                                        // other letters compare as strings. For example,
                                                        // initials B, #, A give the order A, B, #, and two
                                                        // "A" members named Amy and Alan come out as Alan,
                                                        // Amy.
                                                        return lhs.getInitialLetter().equals(rhs.getInitialLetter()) ? lhs.getUser_name().compareTo(rhs.getUser_name())
                                                                : "#".equals(lhs.getInitialLetter()) ? 1
                                                                : "#".equals(rhs.getInitialLetter()) ? -1
                                                                : lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
                                                    }
                                                }
                                        );
                                        if (allCountries == null) {
                                            allCountries = new ArrayList<>();
                                        }
                                        // Clearing and refilling keeps the same list object rather
                                        // than assigning a new one.
                                        allCountries.clear();
                                        allCountries.addAll(members);

                                        // Resets the filter to the full list; text typed into the
                                        // search box before the data arrived is not applied again.
                                        selectedCountries.clear();
                                        selectedCountries.addAll(allCountries);
                                        // 群用户缓存
                                        GroupCacheUtil.I().addGroupUsers1(groupid, selectedCountries);
                                        // The adapter receives the same selectedCountries instance
                                        // it was created with.
                                        adapter.setUserList(selectedCountries);
                                    }
                                }
                            }else if("502".equals(jsonObject.getString("code"))){
                                //请求过期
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
                    dismissLogdingDialog();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Calls sentMsg on a ThreadTool worker, then moves back to the UI thread to set result code
     * 101 and finish. Because sentMsg catches its own exceptions, the screen closes once that call
     * returns, whether or not the send succeeded.
     */
    private void setopenAdmin(final String groupId, final String userid) {
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                sentMsg(groupId, username, userid);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(101);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Builds a CMD message addressed to the group with chat type GroupChat. Its attributes carry
     * the type "qunAdmin", the group id, the previous owner (the current username) and the new
     * owner's user id. The body's action string is empty, so all the data travels in the
     * attributes.
     */
    private void sentMsg(final String groupid, final String oldadmin, String userid) {
        try {
            final EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
            EMCmdMessageBody cmdBody = new EMCmdMessageBody("");
            cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
            cmdMsg.setAttribute("type", "qunAdmin");
            cmdMsg.setAttribute("id", groupid);
            cmdMsg.setAttribute("oldadmin", oldadmin);
            cmdMsg.setAttribute("userid", userid);
            // 发送到群组
            cmdMsg.setTo(groupid);
            cmdMsg.addBody(cmdBody);
            // Any exception raised while building or sending the message is printed and swallowed.
            EMClient.getInstance().chatManager().sendMessage(cmdMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void upDataUI(List<MemberXBean.DataBean> groupUserAll) {
        allCountries.clear();
        for (MemberXBean.DataBean bean : groupUserAll) {
            if (!username.equals(bean.getUser_id()) && !groupUserAll.contains(bean)) {
                ToolsUtils.setGroupInitialLetter1(bean);
                groupUserAll.add(bean);
            }
        }
        // 根据a-z进行排序源数据
        Collections.sort(groupUserAll, new Comparator<MemberXBean.DataBean>() {
                    @Override
                    public int compare(MemberXBean.DataBean lhs, MemberXBean.DataBean rhs) {
                        return lhs.getInitialLetter().equals(rhs.getInitialLetter()) ? lhs.getUser_name().compareTo(rhs.getUser_name())
                                : "#".equals(lhs.getInitialLetter()) ? 1
                                : "#".equals(rhs.getInitialLetter()) ? -1
                                : lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
                    }
                }
        );
        if (adapter != null) {
            adapter.setUserList(allCountries);
        }
        selectedCountries.clear();
        selectedCountries.addAll(allCountries);
        adapter.notifyDataSetChanged();
    }

}
