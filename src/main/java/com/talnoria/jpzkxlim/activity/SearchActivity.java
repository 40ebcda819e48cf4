/*
 * Search screen over the locally cached friends and groups. In onCreate a worker thread reads both
 * caches. Back on the main thread, each entry becomes a ContXBean.DataBean in allCountries, with
 * uitype "1" for friends and "2" for groups. Every text change in the header filters allCountries
 * into dataBeans by case-insensitive substring and hands that list to the adapter. Tapping a row
 * opens ChatActivity as a one-to-one or group chat. Pull-to-refresh and load-more are disabled,
 * and their listeners only stop the indicator.
 */
package com.talnoria.jpzkxlim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.hyphenate.chatuidemo.cache.FriendsCacheInfo;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.cache.GroupListCacheInfo;
import com.hyphenate.chatuidemo.cache.GroupListManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.adapter.ActiWorksAdapter;
import com.talnoria.jpzkxlim.bean.ContXBean;
import com.talnoria.jpzkxlim.utils.ThreadTool;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.vondear.rxtools.RxNetTool;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
    private static final String TAG = "SearchActivity";
    private SmartRefreshLayout refresh_acti_fragment;
    private RecyclerView rl_acti_fragment;
    private ActiWorksAdapter actiWorksAdapter = null;
    /**
     * Rows currently shown: the subset of allCountries matching the latest query, cleared and
     * rebuilt on each text change.
     */
    private List<ContXBean.DataBean> dataBeans = new ArrayList<>();
    /**
     * Full searchable list built from the friend and group caches, filled in by the background
     * load at the end of onCreate.
     */
    private List<ContXBean.DataBean> allCountries = new ArrayList<>();


    /**
     * Opens this screen with an explicit intent; no new-task flag is added, so the context should
     * be an Activity.
     */
    public static void lauch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean setStatusBar() {
        setStatusBar(ContextCompat.getColor(this, R.color.color_theme));// 通知栏所需颜色
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_xsearch_new, null, false));

        HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnSearchTextChangeListener() {
            @Override
            public void onTextChanged(String content, int start, int before, int count) {
                try {
                    // Results are rebuilt from scratch on every text change by scanning
                    // allCountries, so a query typed before the cache load finishes finds nothing
                    // until the text changes again.
                    dataBeans.clear();
                    for (ContXBean.DataBean string : allCountries) {
                        // Both the query and the fields are lowercased; a null field never matches.
                        if (fieldMatches(string.getTarget_user_nickname(), content)
                                || fieldMatches(string.getFriend_self_name(), content)
                                || fieldMatches(string.getId_card(), content)) {
                            // Keeps one copy of beans that compare equal under DataBean.equals, so
                            // repeated entries in allCountries show once.
                            if (!dataBeans.contains(string)) {
                                dataBeans.add(string);
                            }
                        }
                    }
                    actiWorksAdapter.updateItems(dataBeans);
                    // An empty query matches every bean with a non-null searched field
                    // ("alice".contains("") is true), so the list built above is discarded and an
                    // empty list is shown instead.
                    if (content.length() == 0) {
                        try {
                            dataBeans.clear();
                            actiWorksAdapter.updateItems(dataBeans);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // On any failure, such as a null query reaching fieldMatches, whatever was
                    // collected before the failure is still pushed to the adapter.
                    if (dataBeans != null)
                        actiWorksAdapter.updateItems(dataBeans);
                    Log.e("search_global", e.toString());
                    e.printStackTrace();
                }

            }

            @Override
            public void onClickSaveOrAdd(View src) {

            }

            @Override
            public void onClickBack() {
                finish();
            }

            @Override
            public void onClickSearch() {

            }
        });
        refresh_acti_fragment = (SmartRefreshLayout) findViewById(R.id.refresh_acti_fragment);
        rl_acti_fragment = (RecyclerView) findViewById(R.id.rl_acti_fragment);

        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(mActivity);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        rl_acti_fragment.setLayoutManager(linearLayoutManager1);
        actiWorksAdapter = new ActiWorksAdapter(this);


        if(allCountries == null){
            allCountries = new ArrayList<>();
        }
        // allCountries is still empty here, because the cache load is only started further down.
        actiWorksAdapter.updateItems(allCountries);
        rl_acti_fragment.setAdapter(actiWorksAdapter);
        // Only type 0 is handled; any other type from the adapter is ignored.
        actiWorksAdapter.setListener(new ActiWorksAdapter.OnItemListener(){
            @Override
            public void onClick(ContXBean.DataBean data, int type) {

                if (data != null) {
                    switch (type) {
                        case 0:
                            // Friends (uitype "1") open a one-to-one chat by user id. Everything
                            // else is treated as a group: chatType 2, with the group id carried in
                            // user_id, started for a result with request code 0.
                            if ("1".equals(data.getUitype())) {
                                startActivity(new Intent(mActivity, ChatActivity.class).putExtra("userId", data.getUser_id()));
                            } else {
                                // 群聊
                                Intent intent = new Intent(mActivity, ChatActivity.class);
                                intent.putExtra("chatType", 2);
                                intent.putExtra("userId", data.getUser_id());
                                startActivityForResult(intent, 0);
                            }

                            break;
                    }
                }
            }

        });

        // Both gestures are off, so the listeners below fire only if they are enabled again. Each
        // just calls load(), and the network check only decides whether a toast appears first.
        refresh_acti_fragment.setEnableRefresh(false);
        refresh_acti_fragment.setEnableLoadMore(false);
        refresh_acti_fragment.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (RxNetTool.isNetworkAvailable(SearchActivity.this)) {
                    load();
                } else {
                    showToast("网络不给力，请检查网络设置");
                    load();
                }
            }
        });

        refresh_acti_fragment.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (RxNetTool.isNetworkAvailable(SearchActivity.this)) {
                    load();
                } else {
                    showToast("网络不给力，请检查网络设置");
                    load();
                }
            }
        });


        // The caches are read on a worker thread, while allCountries is rebuilt on the main thread
        // through runOnUiThread.
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                final List<FriendsCacheInfo> friendsCacheInfos = FriendsCacheManager.getAll();
                final List<GroupListCacheInfo> groupListCacheInfos = GroupListManager.getAll();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first makes a repeated load replace the list instead of
                        // appending duplicates.
                        if(allCountries != null){
                            allCountries.clear();
                        }
                        try {
                            // Null or empty cache lists and null entries are skipped. An exception
                            // stops the rebuild part way, leaving the rows added so far.
                            if (friendsCacheInfos != null && friendsCacheInfos.size() > 0) {
                                for (FriendsCacheInfo noteCacheInfo : friendsCacheInfos) {
                                    if (noteCacheInfo == null)
                                        continue;
                                    ContXBean.DataBean contXBean = new ContXBean.DataBean();
                                    contXBean.setUser_id(noteCacheInfo.getUserId());
                                    contXBean.setTarget_user_nickname(noteCacheInfo.getTarget_user_nickname());
                                    contXBean.setPortrait(noteCacheInfo.getPortrait());
                                    contXBean.setId_card(noteCacheInfo.getId_card());
                                    // The cached username becomes friend_self_name, so friends can
                                    // be found by nickname, that name or id card.
                                    contXBean.setFriend_self_name(noteCacheInfo.getUsername());
                                    contXBean.setUitype("1");
                                    allCountries.add(contXBean);
                                }
                            }

                            if (groupListCacheInfos != null && groupListCacheInfos.size() > 0) {
                                for (GroupListCacheInfo noteCacheInfo : groupListCacheInfos) {
                                    if (noteCacheInfo == null)
                                        continue;

                                    ContXBean.DataBean contXBean = new ContXBean.DataBean();
                                    // A group's id goes into user_id, which the click handler
                                    // passes to ChatActivity. Of the searched fields, only the
                                    // nickname is filled here, so groups are found by group name.
                                    contXBean.setUser_id(noteCacheInfo.getGroupId());
                                    contXBean.setTarget_user_nickname(noteCacheInfo.getGroup_name());
                                    contXBean.setPortrait(noteCacheInfo.getGroup_portrait());
                                    contXBean.setUigroup_type(noteCacheInfo.getGroup_type());
                                    contXBean.setUitype("2");
                                    allCountries.add(contXBean);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Case-insensitive substring test: field "Alice" with query "LI" compares
     * "alice".contains("li"), which is true. A null field gives false; a null query throws
     * NullPointerException.
     */
    private static boolean fieldMatches(String field, String query) {
        return field != null && field.toLowerCase().contains(query.toLowerCase());
    }

    /**
     * Fetches nothing; it only ends any running refresh or load-more animation so the indicator
     * does not keep spinning.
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
}
