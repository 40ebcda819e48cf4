/*
 * Lists the user's groups from the server in a vertical RecyclerView with pull-to-refresh. update
 * fetches the list with the stored token, passes it to GroupListXAdapter and replaces the
 * GroupListManager cache, while load only ends the refresh animation. Tapping a group opens its
 * chat, and coming back from that chat runs update again.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.hyphenate.chatuidemo.cache.GroupListManager;
import com.hyphenate.chatuidemo.cache.SysMsgCacheManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.adapter.GroupListXAdapter;
import com.talnoria.jpzkxlim.bean.GroupXListBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.vondear.rxtools.RxNetTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 群
 */
public class GroupListActivity extends BaseActivity {
    private static final String TAG = "GroupListActivity";
    private SmartRefreshLayout refresh_acti_fragment;
    private RecyclerView rl_acti_fragment;
    /**
     * Empty list the adapter starts with, until the first successful update replaces its items.
     */
    private List<GroupXListBean.DataBean> dataBeans = null;
    private GroupListXAdapter groupListXAdapter = null;
    /**
     * Set true after a load that returns data, and set false on a missing token, an error code
     * other than 502, a parse failure, an empty body or a network error.
     */
    private boolean isUpData = false;

    public static void lauch(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, GroupListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_grouplist_new, null, false));
        SysMsgCacheManager.deleGroupMsg();
        dataBeans = new ArrayList<>();
        refresh_acti_fragment = (SmartRefreshLayout) findViewById(R.id.refresh_grouplist);
        rl_acti_fragment = (RecyclerView) findViewById(R.id.rl_grouplist);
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

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rl_acti_fragment.setLayoutManager(linearLayoutManager);
        groupListXAdapter = new GroupListXAdapter(this);
        groupListXAdapter.updateItems(dataBeans);
        rl_acti_fragment.setAdapter(groupListXAdapter);
        groupListXAdapter.setListener(new GroupListXAdapter.OnItemListener() {
            @Override
            public void onClick(View v, GroupXListBean.DataBean data) {
                if (data != null) {
                    Intent intent = new Intent(mActivity, ChatActivity.class);
                    // Passes chatType 2 and the group id as userId; request code 11 makes
                    // onActivityResult reload the list when the chat closes.
                    intent.putExtra("chatType", 2);
                    intent.putExtra("userId", data.getGroup_id());
                    startActivityForResult(intent, 11);
                }
            }
        });


        refresh_acti_fragment.setEnableRefresh(true);
        // Only pull-down refresh is enabled here.
        refresh_acti_fragment.setEnableLoadMore(false);
        refresh_acti_fragment.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // When offline the request is skipped, and load stops the spinner so the pull
                // header does not stay open.
                if (RxNetTool.isNetworkAvailable(GroupListActivity.this)) {
                    update();
                } else {
                    showToast("网络不给力，请检查网络设置");
                    load();
                }
            }
        });

        update();
    }

    /**
     * Ends any refresh or load-more animation and is called on the result paths, so the header
     * closes whether the request worked or not; exceptions are printed and ignored.
     */
    private void load() {
        try {
            if (refresh_acti_fragment != null) {
                refresh_acti_fragment.finishRefresh();
                refresh_acti_fragment.finishLoadMore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void update() {
        String token = ShareTokenUtils.getToken(mActivity);
        // Without a token no request or progress dialog starts; only the refresh animation is
        // ended.
        if (TextUtils.isEmpty(token)) {
            isUpData = false;
            load();
            return;
        }
        showLogdingDialog("");
        RequestService.Request req = RequestBuilderUtil.requestMyGroup(token);
        RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // The refresh animation ends before the body is parsed, so it stops even if
                // parsing fails.
                load();
                LogUtils.e(TAG, result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if ("200".equals(jsonObject.getString("code"))) {
                            Gson gson = new Gson();
                            // The same body is parsed twice: org.json reads the code, then Gson
                            // builds the typed list.
                            GroupXListBean loginBean = gson.fromJson(result, GroupXListBean.class);
                            if (loginBean != null && loginBean.getData() != null) {
                                groupListXAdapter.updateItems(loginBean.getData());
                                isUpData = true;
                                // Clearing before saving makes the cache match the latest server
                                // list; when the data is null, both the adapter and the cache keep
                                // their old contents.
                                GroupListManager.deleAll();
                                GroupListManager.saveAll(loginBean.getData());
                            }

                            dismissLogdingDialog();
                        } else if ("502".equals(jsonObject.getString("code"))) {
                            dismissLogdingDialog();
                            showToast(jsonObject.getString("message"));
                            ToolsUtils.overdueLogin(mActivity);
                        } else {
                            isUpData = false;
                            dismissLogdingDialog();
                            showToast(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        isUpData = false;
                        dismissLogdingDialog();
                        e.printStackTrace();
                    }
                } else {
                    isUpData = false;
                    dismissLogdingDialog();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                isUpData = false;
                dismissLogdingDialog();
                load();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from a chat opened with code 11 reloads the list, whatever the result code.
        if (requestCode == 11) {
            update();
        }
    }
}
