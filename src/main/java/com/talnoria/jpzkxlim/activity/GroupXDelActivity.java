/*
 * Shows the members of one group that the signed-in user may remove, lets the user filter and tick
 * them, and after a confirmation dialog sends one removal request for all ticked ids. getDetail
 * loads the member list into allCountries, the search watcher copies matching entries into
 * dataBeans for the adapter, and the item listener flips each member's uitype selection flag.
 * getToBeAddMembers joins the ticked ids and sets groupnum, which delGroupUser later subtracts
 * from the cached group size. On a successful removal the activity sets result code 2333 and
 * finishes.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.GroupListManager;
import com.hyphenate.chatuidemo.cache.GroupWebBean;
import com.hyphenate.chatuidemo.cache.GusNCacheManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.adapter.GroupDelXAdapter;
import com.talnoria.jpzkxlim.bean.GroupUserListBean;
import com.talnoria.jpzkxlim.dialog.PublicDialog;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.AppManager;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.ClearEditText;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.vondear.rxtools.RxNetTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class GroupXDelActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GroupXDelActivity";
    private RecyclerView rl_acti_fragment;
    /**
     * Entries currently shown by the adapter, a filtered subset of allCountries that holds the
     * same member objects.
     */
    private List<GroupUserListBean.DataBean> dataBeans = new ArrayList<>();
    /**
     * Every member this user may remove, as loaded by getDetail; selection flags are read from
     * here, so ticks survive a change of search text.
     */
    private List<GroupUserListBean.DataBean> allCountries = new ArrayList<>();
    private ClearEditText edit_xsearch = null;
    private String groupId = "";
    private String username = "";
    private SmartRefreshLayout refresh_group_deta = null;
    private GroupDelXAdapter groupDelXAdapter = null;
    private GroupWebBean.DataBean groupAdminBean = null;
    /**
     * Number of ticked members, set by getToBeAddMembers and used by delGroupUser to lower the
     * cached group size.
     */
    private int groupnum = 0;
    /**
     * Reset to 1 on a full reload and increased after each non-empty load; the member request
     * built in getDetail does not take it.
     */
    private int page = 1;
    /**
     * Held while the confirmation dialog is open so repeated taps do not open a second one;
     * cleared when it is dismissed.
     */
    private PublicDialog douDialog = null;

    /**
     * Starts this screen for a result with request code 2333; the caller's bean decides which
     * members getDetail lists.
     */
    public static void lauch(Activity context, String groupId, GroupWebBean.DataBean groupAdminBean) {
        Intent intent = new Intent();
        intent.setClass(context, GroupXDelActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("GroupWebBean.DataBean", groupAdminBean);
        context.startActivityForResult(intent,2333);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("groupId");
        // Compared with each member's user id in getDetail so the current user is never offered
        // for removal.
        username = DemoHelper.getInstance().getCurrentUsernName();
        groupAdminBean = (GroupWebBean.DataBean) getIntent().getSerializableExtra("GroupWebBean.DataBean");
        View inflate = LayoutInflater.from(this).inflate(R.layout.activity_groupone, null, false);
        setContentView(inflate);
        HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setTitle("踢出成员");
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickRightListener() {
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

            @Override
            public void onRightTextClick() {
                // getToBeAddMembers returns an empty string when nothing is ticked, so this branch
                // shows a prompt instead of the dialog.
                String names = getToBeAddMembers();
                if (!TextUtils.isEmpty(names)) {
                    setTiAdmin(names);
                } else {
                    showToast("请选择成员");
                }
            }
        });
        edit_xsearch = (ClearEditText) findViewById(R.id.edit_xsearch);
        refresh_group_deta = (SmartRefreshLayout) findViewById(R.id.refresh_group_deta);
        rl_acti_fragment = (RecyclerView) findViewById(R.id.rl_acti_fragment);
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 根据输入的内容搜索
        edit_xsearch.addTextChangedListener(new TextWatcher() {
            // Rebuilds dataBeans from allCountries on every keystroke, keeping a member if the
            // text appears in its group nickname, user name, friend name or id card field,
            // ignoring case.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String string = s.toString();
                    dataBeans.clear();
                    for (GroupUserListBean.DataBean country : allCountries) {
                        if (country.getGroup_user_nickname().toLowerCase().contains(string.toLowerCase())
                                || country.getUser_name().toLowerCase().contains(string.toLowerCase())
                                || country.getFriend_name().toLowerCase().contains(string.toLowerCase())
                                || country.getId_card().toLowerCase().contains(string.toLowerCase())) {
                            // The contains check keeps a member from being added twice within one
                            // pass.
                            if (!dataBeans.contains(country)) {
                                dataBeans.add(country);
                            }
                        }
                    }
                    groupDelXAdapter.updateItems(dataBeans);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Empty text restores the full list; this also runs after the filter loop, because
                // an empty search already matches everything.
                if (s.length() <= 0) {
                    try {
                        dataBeans.clear();
                        dataBeans.addAll(allCountries);
                        groupDelXAdapter.updateItems(dataBeans);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        if (!TextUtils.isEmpty(groupId)) {
            // The request is asynchronous, so its result arrives after the adapter below is
            // created; the result handler still checks the adapter for null.
            getDetail(groupId, true);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rl_acti_fragment.setLayoutManager(linearLayoutManager);
        groupDelXAdapter = new GroupDelXAdapter(this);
        if (dataBeans == null) dataBeans = new ArrayList<>();
        groupDelXAdapter.updateItems(dataBeans);
        rl_acti_fragment.setAdapter(groupDelXAdapter);
        groupDelXAdapter.setListener(new GroupDelXAdapter.OnItemListener() {
            @Override
            public void onClick(GroupUserListBean.DataBean data, int type) {
                if (data != null) {
                    try {
                        data.uitype = !data.uitype;
                        for (GroupUserListBean.DataBean country : allCountries) {
                            if (data.getUser_id().equals(country.getUser_id())) {
                                country.uitype = data.uitype;
                                break;
                            }
                        }
                        // A full refresh is used because the tapped row's position in the filtered
                        // list is not passed in.
                        groupDelXAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        refresh_group_deta.setEnableRefresh(true);
        refresh_group_deta.setEnableLoadMore(false);
        refresh_group_deta.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Without a network the spinner would stay visible, so load() stops it after the
                // warning.
                if (RxNetTool.isNetworkAvailable(mActivity)) {
                    getDetail(groupId, true);
                } else {
                    showToast("网络不给力，请检查网络设置");
                    load();
                }
            }
        });
        AppManager.getAppManager().addActivityGroupid(this);
    }

    /**
     * Stops the pull-to-refresh and load-more animations; it is called on every finished, failed
     * or skipped request so the spinner never stays on.
     */
    private void load() {
        try {
            if (refresh_group_deta != null) {
                refresh_group_deta.finishRefresh();
                refresh_group_deta.finishLoadMore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void delGroupUser(String groupid, String ids) {
        // With no stored token nothing is sent and the loading dialog is closed.
        String token = ShareTokenUtils.getToken(mActivity);
        if (TextUtils.isEmpty(token)) {
            dismissLogdingDialog();
            return;
        }
        showLogdingDialog("踢出中,请稍后");
        RequestService.Request req = RequestBuilderUtil.requestdelGroup(token, groupid, ids);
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
                        JSONObject jsonObject1 = new JSONObject(result);
                        if ("200".equals(jsonObject1.getString("code"))) {
                            // After the server accepts, the removed ids are dropped from the local
                            // member cache and the cached size is lowered by the count from the
                            // last getToBeAddMembers call.
                            GusNCacheManager.deleGroupUsSS(groupid, ids);
                            String strnum = GroupListManager.getGroupSize(groupId);
                            int oldnum = 0;
                            if (!TextUtils.isEmpty(strnum)) {
                                oldnum = Integer.parseInt(strnum);
                            }
                            // For example a cached size of "10" with groupnum 3 stores "7"; an
                            // empty cached size counts as 0.
                            int newnum = oldnum - groupnum;
                            GroupListManager.saveGroupSize(groupId, String.valueOf(newnum));
                            Intent intent = new Intent();
                            // Result code 2333 matches the request code used in lauch, so the
                            // caller can tell that members were removed.
                            setResult(2333, intent);
                            finish();
                        } else {
                            // Any code other than "200" shows the server message and keeps the
                            // screen open with the selection unchanged.
                            showToast(jsonObject1.getString("message"));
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
                // Failures only close the dialog and log the message; the user gets no toast here.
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

    /**
     * 获取选中的成员id，以逗号分隔
     */
    private String getToBeAddMembers() {
        String str = "";
        try {
            groupnum = 0;
            // Every member of the full list is scanned, so a selected member hidden by the current
            // search is still included and counted.
            for (GroupUserListBean.DataBean dataBean : allCountries) {
                if (dataBean.uitype) {
                    str += dataBean.getUser_id() + ",";
                    groupnum++;
                }
            }
            // Drops the trailing comma, so ticked ids 12 and 15 give "12,15" with groupnum 2. With
            // nothing ticked the string is empty, substring throws, the catch swallows it and the
            // method returns "", which the caller treats as no selection.
            str = str.substring(0, str.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Loads the group's members. When type is true the list is replaced and page resets, otherwise
     * the new members are appended.
     */
    private void getDetail(String groupId, boolean type) {
        String token = ShareTokenUtils.getToken(this);
        if (TextUtils.isEmpty(token)) {
            load();
            return;
        }
        // Only a full reload resets page, before the request, so an append keeps the current
        // count.
        if (type) {
            page = 1;
        }
        showLogdingDialog("");
        RequestService.Request req = RequestBuilderUtil.requestGroupUList(token, groupId);
        RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                dismissLogdingDialog();
                load();
                LogUtils.e(TAG, result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        if ("200".equals(jsonObject1.getString("code"))) {
                            Gson gson = new Gson();
                            GroupUserListBean contXBean = gson.fromJson(result, GroupUserListBean.class);
                            if (contXBean != null && contXBean.getData() != null) {
                                // The cached size stores the server's full member count, taken
                                // before the list is narrowed to removable members.
                                GroupListManager.saveGroupSize(groupId, String.valueOf(contXBean.getData().size()));
                                List<GroupUserListBean.DataBean> dataBeans1 = new ArrayList<>();
                                for (GroupUserListBean.DataBean dataBean : contXBean.getData()) {
                                    // An admin may remove anyone but themselves; a manager may
                                    // remove anyone but themselves, admins and managers. With no
                                    // bean, or neither role, the list stays empty.
                                    if (groupAdminBean != null) {
                                        if (groupAdminBean.getIsadmin()) {
                                            if (!username.equals(dataBean.getUser_id())) {
                                                dataBeans1.add(dataBean);
                                            }
                                        } else if (groupAdminBean.getIsmanager()) {
                                            if (!username.equals(dataBean.getUser_id())) {
                                                if (!(dataBean.getIs_admin()||dataBean.getIsmanager())) {
                                                    dataBeans1.add(dataBean);
                                                }
                                            }
                                        }
                                    }
                                }
                                if (allCountries == null) allCountries = new ArrayList<>();
                                // A full reload bumps page only when some removable members were
                                // found, while an append bumps it whenever the server returned any
                                // rows.
                                if (type) {
                                    if (dataBeans1.size() > 0) {
                                        page++;
                                    }
                                    allCountries.clear();
                                    allCountries.addAll(dataBeans1);
                                } else {
                                    if (contXBean.getData().size() > 0) {
                                        page++;
                                    }
                                    allCountries.addAll(dataBeans1);
                                }
                                if (dataBeans == null) dataBeans = new ArrayList<>();
                                // The visible list is reset to every removable member, so any
                                // search text is not reapplied after a reload.
                                dataBeans.clear();
                                dataBeans.addAll(allCountries);
                                if (groupDelXAdapter != null) {
                                    groupDelXAdapter.updateItems(dataBeans);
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
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissLogdingDialog();
                // Stopping the refresh here keeps the spinner from hanging after a network
                // failure.
                load();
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

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * The ids are captured when the dialog is built, so they match the ticks at the moment the
     * right-hand text was tapped.
     */
    private void setTiAdmin(String names) {
        // While a dialog is open, further taps do nothing, because douDialog is only replaced
        // after its dismiss listener sets it back to null.
        if (douDialog == null) {
            douDialog = new PublicDialog(mActivity, "温馨提示", "确定要踢吗?");
            douDialog.setClicklistener(new PublicDialog.OnListener() {
                @Override
                public void doConfirm() {
                    delGroupUser(groupId, names);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen started from here that returns RESULT_OK also closes this one.
        if(resultCode==RESULT_OK){
            finish();
        }
    }
}
