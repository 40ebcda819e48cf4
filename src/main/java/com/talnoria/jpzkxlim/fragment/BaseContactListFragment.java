/*
 * Shows the signed-in user's contacts, fetched from a server, as a list with starred contacts
 * first and the rest sorted by initial letter, plus a pull-to-refresh layout, a sidebar index and
 * a footer count. initView wires the views and the refresh listener, and setUpView registers a
 * chat connection listener and starts the first fetch through update. update sends a token-based
 * friend-list request; on success uiDataUp refills the shared dataBeans list in place, hands it to
 * the adapter and syncs local caches on background threads. load stops the refresh indicator on
 * success, on error, and when no token is stored.
 */
package com.talnoria.jpzkxlim.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.FriendsCacheInfo;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.cache.UserCacheInfo;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.easeui.domain.EaseUser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.superrtc.ContextUtils;
import com.talnoria.jpzkxlim.Base.BaseFragment;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.adapter.OldContXAdapter;
import com.talnoria.jpzkxlim.bean.ContXBean;
import com.talnoria.jpzkxlim.bean.ContXBean.DataBean;
import com.talnoria.jpzkxlim.cache.NoDisturbChatManager;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ThreadTool;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.widget.OldSidebar;
import com.vondear.rxtools.RxNetTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class BaseContactListFragment extends BaseFragment {

    private static final String TAG = "BaseContactListFragment";
    protected FrameLayout contentContainer;
    public ListView listView = null;
    private OldContXAdapter oldContXAdapter = null;
    /**
     * The same list object is passed to the adapter at construction and again through setUserList;
     * uiDataUp clears and refills it rather than replacing it.
     */
    public List<DataBean> dataBeans = null;
    protected boolean hidden;
    protected Handler handler = new Handler();
    private TextView tvNum;

    /**
     * Current chat user's name, used as the prefix of each per-contact shield key; read in
     * initView and read again in onSuccess if it is still empty.
     */
    private String adminid = "";
    private SmartRefreshLayout refresh_xcontact_list = null;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_xcontact_list_new, container, false);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // When the saved state carries a true "isConflict" flag, the method returns before the
        // superclass call.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            return;
        super.onActivityCreated(savedInstanceState);
    }
    protected OldSidebar sidebar;
    protected boolean isConflict;
    @Override
    protected void initView() {
        // Needs getView() to be non-null, so this can only run after onCreateView has inflated the
        // layout.
        contentContainer = (FrameLayout) getView().findViewById(R.id.content_container);
        adminid = DemoHelper.getInstance().getCurrentUsernName();
        refresh_xcontact_list = (SmartRefreshLayout) getView().findViewById(R.id.refresh_xcontact_list);
        // An existing list is kept, so the adapter built below is bound to the same instance that
        // uiDataUp later refills.
        if (dataBeans==null){
            dataBeans = new ArrayList<>();
        }
        listView = (ListView) getView().findViewById(R.id.list);
        // The footer holds the contact count label and is added before setAdapter, which older
        // ListView versions require for footers.
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.tv_contact_footer, null);
        tvNum = (TextView) footerView.findViewById(R.id.tv_contact_num);
        listView.addFooterView(footerView);
        oldContXAdapter = new OldContXAdapter(getActivity(), dataBeans);
        listView.setAdapter(oldContXAdapter);
        sidebar = (OldSidebar) getView().findViewById(R.id.sidebar);
        // The sidebar is given the list so it can jump to sections by letter.
        sidebar.setListView(listView);
        refresh_xcontact_list.setEnableRefresh(true);
        // Only pull-down refresh is used; load-more stays off, though load still calls
        // finishLoadMore.
        refresh_xcontact_list.setEnableLoadMore(false);
        refresh_xcontact_list.setEnableOverScrollBounce(true);
        refresh_xcontact_list.setEnableOverScrollDrag(true);
        refresh_xcontact_list.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // When offline, a toast ("network is poor, check network settings") is shown and
                // the indicator is stopped without a request.
                if(RxNetTool.isNetworkAvailable(getContext())){
                    update();
                }else{
                    showToast("网络不给力，请检查网络设置");
                    load();
                }
            }

        });
    }

    /**
     * Stops both refresh and load-more animations; any exception from the layout is printed and
     * ignored.
     */
    private void load(){
        try {
            if(refresh_xcontact_list!=null){
                refresh_xcontact_list.finishRefresh();
                refresh_xcontact_list.finishLoadMore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private EaseContactListItemClickListener listItemClickListener;
    @Override
    protected void setUpView() {
        // The listener added here is removed in onDestroy; update performs the initial fetch.
        EMClient.getInstance().addConnectionListener(connectionListener);
        update();
        // The click handler is installed only if a listener was set before setUpView runs; setting
        // one later does not attach a handler.
        if (listItemClickListener != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DataBean user = (DataBean) listView.getItemAtPosition(position);
                    listItemClickListener.onListItemClicked(user);
                }
            });
        }
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list hides the keyboard; returning false leaves scrolling and
                // clicks to the list.
                hideSoftKeyboard();
                return false;
            }
        });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    public void refresh() {
        update();
    }

    /**
     * Pushes the current dataBeans to the adapter again without a server fetch, so local edits to
     * the list become visible.
     */
    public void refreshDel() {
        if (oldContXAdapter!=null)
            oldContXAdapter.setUserList(dataBeans);
    }

    @Override
    public void onDestroy() {
        EMClient.getInstance().removeConnectionListener(connectionListener);

        super.onDestroy();
    }

    protected EMConnectionListener connectionListener = new EMConnectionListener() {

        @Override
        public void onDisconnected(int error) {
            // These three errors only set isConflict with no callback; any other error calls
            // onConnectionDisconnected on the UI thread, since the client may call back from
            // another thread.
            if (error == EMError.USER_REMOVED || error == EMError.USER_LOGIN_ANOTHER_DEVICE || error == EMError.SERVER_SERVICE_RESTRICTED) {
                isConflict = true;
            } else {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        onConnectionDisconnected();
                    }
                });
            }
        }

        @Override
        public void onConnected() {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    onConnectionConnected();
                }
            });
        }
    };

    /**
     * Empty hook that subclasses can override; the listener calls it on the UI thread.
     */
    protected void onConnectionDisconnected() {
    }

    protected void onConnectionConnected() {
    }



    public void setContactListItemClickListener(EaseContactListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }


    public void setContactsMap(Map<String, EaseUser> contactsMap) {

    }

    public interface EaseContactListItemClickListener {
        /**
         * on click event for clicking each list item
         *
         * @param user
         */
        void onListItemClicked(DataBean user);
    }

    private void update() {
        // The token comes from shared storage; an empty one means no request is made.
        String token = ShareTokenUtils.getToken(getActivity());
        // Without a stored token no request is sent and the refresh indicator is stopped.
        if (!TextUtils.isEmpty(token)) {
            RequestService.Request req = RequestBuilderUtil.requestFriendList(token);
            RequestService.getInstance(getActivity()).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    // The indicator is stopped first, whatever the response contains.
                    load();
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            // getString throws JSONException when "code" is absent, which the
                            // catch below prints; "200" rebuilds the list and "502" triggers the
                            // overdue notice.
                            String code = jsonObject1.getString("code");
                            if ("200".equals(code)) {
                                // Filled lazily in case initView ran before the current user name
                                // was available.
                                if (TextUtils.isEmpty(adminid))
                                    adminid = DemoHelper.getInstance().getCurrentUsernName();
                                Gson gson = new Gson();
                                ContXBean contXBean = gson.fromJson(result, ContXBean.class);
                                if (contXBean != null && contXBean.getData() != null) {
                                    // This local list shadows the field; uiDataUp copies its items
                                    // into the field list.
                                    final List<DataBean> dataBeans = contXBean.getData();
                                    uiDataUp(dataBeans);
                                }
                            }else if ("502".equals(jsonObject1.getString("code"))){
                                ToolsUtils.noticeOverdue(ContextUtils.getApplicationContext());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    load();
                    if (ex != null && !TextUtils.isEmpty(ex.getMessage()))
                        LogUtils.e("UserWeb", "异常 result:" + ex.getMessage());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            load();
        }
    }

    /**
     * Synchronized on the fragment, so two responses cannot rebuild dataBeans at the same time.
     * Example: starred S plus non-starred contacts with letters "#", "C", "A" yields ☆S, A, C, #.
     */
    private synchronized void uiDataUp(final List<ContXBean.DataBean> contacts) {
        try {
            dataBeans.clear();
            List<DataBean> starList = new ArrayList<>();
            List<DataBean> otherList = new ArrayList<>();

            synchronized (contacts) {
                for (final DataBean dataBean : contacts) {
                    // For starred contacts the key is written as true, but the following if/else
                    // always writes it again, so the stored value ends up following is_shield
                    // alone.
                    if (dataBean.getIs_star() == 1) {
                        ShareTokenUtils.setUserShield(getActivity(), adminid + dataBean.getUser_id(), true);
                        starList.add(dataBean);
                    }//隐身状态
                    if (dataBean.getIs_shield() == 1) {
                        ShareTokenUtils.setUserShield(getActivity(), adminid + dataBean.getUser_id(), true);
                    }else {
                        ShareTokenUtils.setUserShield(getActivity(), adminid + dataBean.getUser_id(), false);
                    }
                    // Only non-starred contacts get a computed initial letter and enter the sorted
                    // list.
                    if(dataBean.getIs_star()!=1){
                        ToolsUtils.setUserInitialLetter(dataBean);
                        otherList.add(dataBean);
                    }
                }
            }
            // Equal letters are ordered by nickname; "#" sorts after every other letter; other
            // letters use String.compareTo. Example: "#" vs "B" gives 1, so "#" goes last.
            Collections.sort(otherList, new Comparator<DataBean>() {
                @Override
                public int compare(DataBean lhs, DataBean rhs) {
                    if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
                        return lhs.getTarget_user_nickname().compareTo(rhs.getTarget_user_nickname());
                    } else {
                        if ("#".equals(lhs.getInitialLetter())) {
                            return 1;
                        } else if ("#".equals(rhs.getInitialLetter())) {
                            return -1;
                        }
                        return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
                    }
                }
            });
            synchronized (contacts) {
                for (DataBean dataBean : starList) {
                    // Starred contacts get "☆" as their letter so they form their own group; they
                    // keep server order and are not sorted.
                    dataBean.setInitialLetter("☆");
                    dataBeans.add(dataBean);
                }
                for (DataBean dataBean : otherList) {
                    dataBeans.add(dataBean);
                }
            }
            if (oldContXAdapter!=null){
                oldContXAdapter.setUserList(dataBeans);
            }
            // The footer is hidden on an empty list, but its text "N位联系人" (N contacts) is still
            // set to the count.
            if (dataBeans.size() > 0) {
                tvNum.setVisibility(View.VISIBLE);
            } else {
                tvNum.setVisibility(View.GONE);
            }

            tvNum.setText(dataBeans.size() + "位联系人");
            // The friends cache is rewritten only when its size differs from the server list.
            // Example: 10 cached and 12 received leads to delete-all and 12 saves on a worker
            // thread, while equal counts with different members skip the rewrite.
            final List<FriendsCacheInfo> friendsCacheInfoList = FriendsCacheManager.getAll();
            if (friendsCacheInfoList.size() != contacts.size()) {
                ThreadTool.I().executeSafe(new Runnable() {
                    @Override
                    public void run() {
                        FriendsCacheManager.deleAll();
                        for (DataBean dataBean : contacts) {
                            FriendsCacheManager.save(dataBean);
                        }
                    }
                });
            }

            // Snapshot of the user cache, taken on the calling thread before the worker task runs.
            final List<UserCacheInfo> localUserList = UserCacheManager.getAll();
            // The condition is the friends-cache size check again, not a check on localUserList.
            if (friendsCacheInfoList.size() != contacts.size()) {
                ThreadTool.I().executeSafe(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            synchronized (dataBeans) {

                                // Each contact whose user_id is not in the snapshot is saved to
                                // NoDisturbChatManager and UserCacheManager; the nested scan costs
                                // contacts times cached users.
                                for (DataBean dataBean : contacts) {
                                    boolean isexist = false;
                                    for (UserCacheInfo userBean : localUserList) {
                                        if (dataBean.getUser_id().equals(userBean.getUserId())) {
                                            isexist = true;
                                            break;
                                        }
                                    }
                                    if (!isexist) {
                                        NoDisturbChatManager.save(dataBean);
                                        UserCacheManager.saveNum(dataBean.getUser_id(), dataBean.getTarget_user_nickname(), dataBean.getPortrait(), dataBean.getId_card());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
