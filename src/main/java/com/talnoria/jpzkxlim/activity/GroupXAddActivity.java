/*
 * Lets the user pick contacts to add to a group. On creation it loads the group's member list,
 * then the friend list, drops friends who are already members, and shows the rest in a
 * RecyclerView. allCountries holds the full remaining friend list and dataBeans holds the rows
 * currently shown: the search box rebuilds dataBeans from allCountries, and a tap toggles the
 * uichtype flag. The header's right text button joins the picked user ids and posts them. On a
 * "200" reply it raises the cached group size by the picked count, sets result 2777 and finishes,
 * while pull-to-refresh reruns the two-step load.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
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
import com.hyphenate.chatuidemo.cache.GroupListManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.adapter.GroupAddXAdapter;
import com.talnoria.jpzkxlim.bean.ContXBean;
import com.talnoria.jpzkxlim.bean.GroupUserListBean;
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

public class GroupXAddActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG="GroupXAddActivity";
    /**
     * Rows currently handed to the adapter: the entries of allCountries that match the search
     * text, or all of them when the box is empty. It starts null and is created in onCreate before
     * the search watcher or the adapter can touch it.
     */
    public List<ContXBean.DataBean> dataBeans = null;

    private RecyclerView rl_acti_fragment;

    /**
     * Every friend who is not yet a group member, rebuilt on each successful friend-list reply.
     * Selection is read from the uichtype flags in this list, not from the filtered rows.
     */
    private List<ContXBean.DataBean> allCountries = new ArrayList<>();

    private ClearEditText edit_xsearch = null;

    /**
     * Group id taken from the launching intent; it is sent with both requests and is the key for
     * the cached group size in GroupListManager.
     */
    private String groupId="";
    private SmartRefreshLayout refresh_group_deta = null;
    private GroupAddXAdapter groupDelXAdapter = null;
    /**
     * Count of picked ids, set by getToBeAddMembers just before the add request. The success
     * handler adds it to the cached group size, so it must come from that same call.
     */
    private int groupnum=0;
    /**
     * Starts the screen with request code 2777, and a successful add answers with the same number
     * as the result code. The caller's onActivityResult can match either one.
     */
    public static void lauch(Activity context, String groupId) {
        Intent intent = new Intent();
        intent.setClass(context, GroupXAddActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivityForResult(intent,2777);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null when the extra is absent, so groupId is then null rather
        // than the empty default.
        groupId = getIntent().getStringExtra("groupId");
        View view = LayoutInflater.from(this).inflate(R.layout.activity_groupone, null, false);

        setContentView(view);
        edit_xsearch = (ClearEditText) findViewById(R.id.edit_xsearch);
        refresh_group_deta = (SmartRefreshLayout) findViewById(R.id.refresh_group_deta);
        rl_acti_fragment = (RecyclerView) findViewById(R.id.rl_acti_fragment);

        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickRightListener() {

            @Override
            public void onClickSearch() {

            }

            @Override
            public void onClickSaveOrAdd(View btn_add_save) {

            }

            @Override
            public void onClickBack() {
                finish();
            }

            @Override
            public void onRightTextClick() {
                // Holds the picked user ids joined by commas, for example "12,34". It is empty
                // when nothing is picked, and then a toast is shown instead of sending a request.
                String names = getToBeAddMembers();
                if (!TextUtils.isEmpty(names)) {
                    addGroupUser(groupId,names);
                } else {
                    showToast("请选择成员");
                }
            }
        });
        if (dataBeans == null) {
            dataBeans = new ArrayList<>();
        }
        edit_xsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String filterStr = s.toString();
                    // Each keystroke clears the shown rows and refills them from allCountries with
                    // the friends whose id card, nickname or self name contains the text, ignoring
                    // case. For example, typing "li" keeps a friend nicknamed "Li Na". Any
                    // exception ends the pass and is only printed.
                    dataBeans.clear();
                    for (ContXBean.DataBean country: allCountries) {
                        if (country.getId_card().toLowerCase().contains(filterStr.toLowerCase())|| country.getTarget_user_nickname().toLowerCase().contains(filterStr.toLowerCase()) || country.getFriend_self_name().toLowerCase().contains(filterStr.toLowerCase())) {
                            if (!dataBeans.contains(country)) {
                                dataBeans.add(country);
                            }
                        }
                    }
                    groupDelXAdapter.updateItems(dataBeans);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An emptied box puts the full list back, so clearing the search shows every
                // selectable friend again.
                if(s.length()<=0){
                    try {
                        dataBeans.clear();
                        dataBeans.addAll(allCountries);
                        groupDelXAdapter.updateItems(dataBeans);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        try {
            //软键盘默认隐藏，弹出时调整界面大小
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        }catch (Exception e){
            e.printStackTrace();
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rl_acti_fragment.setLayoutManager(linearLayoutManager);

        groupDelXAdapter = new GroupAddXAdapter(this);
        if (dataBeans == null) {
            dataBeans = new ArrayList<>();
        }
        // The adapter is first given the same list instance that the filter and the friend-list
        // reply later refill.
        groupDelXAdapter.updateItems(dataBeans);
        rl_acti_fragment.setAdapter(groupDelXAdapter);

        groupDelXAdapter.setListener(new GroupAddXAdapter.OnItemListener() {
            @Override
            public void onClick(ContXBean.DataBean data, int postion) {
                // Filtered rows are the same objects as those in allCountries, so toggling the
                // tapped row already flips the selection that gets sent. The loop writes the same
                // value to the first entry whose user id matches and then stops.
                // notifyDataSetChanged redraws every row so the check state shows.
                if (data != null) {
                    try{
                        data.uichtype=!data.uichtype;
                        for (ContXBean.DataBean dataBean : allCountries) {
                            if (data.getUser_id().equals(dataBean.getUser_id())) {
                                dataBean.uichtype=data.uichtype;
                                break;
                            }
                        }
                        groupDelXAdapter.notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });
        //刷新数据
        refresh_group_deta.setEnableRefresh(true);//是否启用下拉刷新功能
        refresh_group_deta.setEnableLoadMore(false);
        refresh_group_deta.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Reloads only when a network is available. Otherwise it shows a toast and stops
                // the spinner through load, so the pull gesture still ends.
                if (RxNetTool.isNetworkAvailable(mActivity)) {
                    updateList(groupId);
                }else{
                    showToast("网络不给力，请检查网络设置");
                    load();
                }
            }

        });
        // The first load runs straight away without a pull. It shows a blocking dialog that stays
        // up until the member list and then the friend list have answered.
        updateList(groupId);
        AppManager.getAppManager().addActivityGroupid(this);
    }

    /**
     * Ends both the refresh and the load-more animations. It is called on the failure paths and
     * after the friend-list reply. The null check covers calls made before the view is bound.
     */
    private void load() {
        try {
            if (refresh_group_deta != null) {
                refresh_group_deta.finishRefresh();
                refresh_group_deta.finishLoadMore();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Posts the comma-joined ids for the group. With no token it only dismisses the dialog and
     * sends nothing. A non-"200" reply shows the server's message, and an unparsable reply is only
     * printed, since the dialog is already gone.
     */
    private void addGroupUser(String groupid,String ids) {
        String token = ShareTokenUtils.getToken(mActivity);
        if (TextUtils.isEmpty(token)) {
            dismissLogdingDialog();
        } else {
            showLogdingDialog("邀请中,请稍后");
            RequestService.Request req = RequestBuilderUtil.requestAddGroupUser(token,groupid,ids);
            RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(final String result) {
                    dismissLogdingDialog();
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            final JSONObject jsonObject1 = new JSONObject(result);
                            if ("200".equals(jsonObject1.getString("code"))) {
                                // The cached size is stored as a string. An empty value counts as
                                // 0, so a cache of "5" with 3 picked saves "8", and an empty cache
                                // with 3 picked saves "3".
                                String strnum = GroupListManager.getGroupSize(groupId);
                                int oldnum=0;
                                if(!TextUtils.isEmpty(strnum)){
                                    oldnum = Integer.parseInt(strnum);
                                }
                                int newnum = oldnum+groupnum;
                                GroupListManager.saveGroupSize(groupId,String.valueOf(newnum));
                                Intent intent = new Intent();
                                // Returns 2777 with an empty intent and closes. The caller learns
                                // of the change only through this code.
                                setResult(2777,intent);
                                finish();
                            }else {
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
                    dismissLogdingDialog();
                    if (ex != null) {
                        if (!TextUtils.isEmpty(ex.getMessage())) {
                            LogUtils.e(TAG, "异常 result:" + ex.getMessage());
                        }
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
     * Appends "id," for each picked friend and then cuts the final comma. Picking 12 and 34 gives
     * "12,34" with groupnum 2. With nothing picked, substring(0, -1) throws, which is caught, so
     * "" is returned and groupnum stays 0.
     */
    private String getToBeAddMembers(){
        String str = "";
        try {
            this.groupnum=0;
            // Every row of the full list is read, so a picked contact hidden by the current search
            // is still sent and counted.
            for (ContXBean.DataBean dataBean : allCountries) {
                if (dataBean.uichtype){
                    str += dataBean.getUser_id()+",";
                    groupnum++;
                }
            }
            str = str.substring(0,str.length()-1);
        }catch (Exception e){
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 群成员列表
     *
     * @param user_id 群id
     */
    public void updateList(String user_id) {
        String token = ShareTokenUtils.getToken(mActivity);
        if (TextUtils.isEmpty(token)) {
            load();
        } else {
            // With no token nothing is requested, and the pull-to-refresh spinner is stopped.
            showLogdingDialog("加载中,请稍后");
            RequestService.Request req = RequestBuilderUtil.requestGroupUList(token, user_id);
            RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(final String result) {

                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            final JSONObject jsonObject1 = new JSONObject(result);
                            if ("200".equals(jsonObject1.getString("code"))) {
                                Gson gson = new Gson();

                                GroupUserListBean loginBean = gson.fromJson(result, GroupUserListBean.class);
                                if (loginBean != null&&loginBean.getData()!=null) {

                                    getDetail(loginBean.getData());
                                    // Caches the member count as text, for example 12 members
                                    // gives "12". addGroupUser later adds the number of newly
                                    // invited members to this value.
                                    GroupListManager.saveGroupSize(groupId,String.valueOf(loginBean.getData().size()));
                                }else{
                                    load();
                                    dismissLogdingDialog();
                                    GroupListManager.saveGroupSize(groupId,"0");
                                }

                            } else if ("502".equals(jsonObject1.getString("code"))) {
                                showToast(jsonObject1.getString("message"));
                                load();
                                dismissLogdingDialog();
                                ToolsUtils.overdueLogin(mActivity);
                            } else {
                                load();
                                dismissLogdingDialog();
                                showToast(jsonObject1.getString("message"));
                            }
                        } catch (JSONException e) {
                            load();
                            dismissLogdingDialog();
                            e.printStackTrace();
                        }
                    } else {
                        load();
                        dismissLogdingDialog();
                        showToast("请求失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    dismissLogdingDialog();
                    load();

                    if (ex != null) {
                        if (!TextUtils.isEmpty(ex.getMessage())) {
                            LogUtils.e(TAG, "异常 result:" + ex.getMessage());
                        }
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
     * 好友列表
     */

    private void getDetail(final List<GroupUserListBean.DataBean> dataBeanList) {

        // Second step of the load: fetches the user's friends and keeps only those not among the
        // members that updateList passed in.
        final String token = ShareTokenUtils.getToken(this);
        if (TextUtils.isEmpty(token)) {
        } else {
            RequestService.Request req = RequestBuilderUtil.requestFriendList(token);
            RequestService.getInstance(this).requestData(req, new org.xutils.common.Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(final String result) {
                    // The dialog and the spinner are stopped first, whatever the reply holds.
                    dismissLogdingDialog();
                    load();
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            final JSONObject jsonObject1 = new JSONObject(result);
                            if ("200".equals(jsonObject1.getString("code"))) {
                                Gson gson = new Gson();
                                ContXBean contXBean = gson.fromJson(result, ContXBean.class);
                                if (contXBean != null && contXBean.getData() != null) {
                                    // This local list is the fetched friend list and hides the
                                    // field of the same name. The pruning below works on it, and
                                    // the field is reached only through the GroupXAddActivity.this
                                    // qualifier.
                                    List<ContXBean.DataBean> dataBeans = contXBean.getData();
                                    //在联系人列表中去掉已经是群成员的，保证只能邀请非群成员的联系人
                                    if (allCountries == null) {
                                        allCountries = new ArrayList<>();
                                    }
                                    allCountries.clear();
                                    if (dataBeanList != null && dataBeanList.size() > 0) {
                                        synchronized (dataBeans) {
                                            // For each member, the first friend with the same user
                                            // id is removed. The break leaves the inner for-each
                                            // right after the removal, so iteration never
                                            // continues over the changed list. For example,
                                            // friends A, B and C with member B leave A and C.
                                            for (GroupUserListBean.DataBean dataBean : dataBeanList) {
                                                for (ContXBean.DataBean bean : dataBeans) {
                                                    if (bean.getUser_id().equals(dataBean.getUser_id()) && dataBeans.contains(bean)) {
                                                        dataBeans.remove(bean);
                                                        break;
                                                    }
                                                }
                                            }

                                            // Only this branch sets each friend's initial letter
                                            // through ToolsUtils.setUserInitialLetter. When the
                                            // group has no members, the friends are copied without
                                            // it.
                                            for (ContXBean.DataBean dataBean : dataBeans) {
                                                ToolsUtils.setUserInitialLetter(dataBean);
                                                allCountries.add(dataBean);
                                            }
                                        }

                                    } else {
                                        allCountries.addAll(dataBeans);
                                    }
                                    // Refills the shown rows with the full new list. Any text
                                    // already in the search box is not applied again until it next
                                    // changes.
                                    GroupXAddActivity.this.dataBeans.clear();
                                    GroupXAddActivity.this.dataBeans.addAll(allCountries);
                                    groupDelXAdapter.updateItems(GroupXAddActivity.this.dataBeans);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    dismissLogdingDialog();
                    load();
                    if (ex != null) {
                        if (!TextUtils.isEmpty(ex.getMessage())) {
                            LogUtils.e("UserWeb", "异常 result:" + ex.getMessage());
                        }
                    }
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen returning RESULT_OK also closes this one.
        if (resultCode==RESULT_OK){
            finish();
        }
    }
}
