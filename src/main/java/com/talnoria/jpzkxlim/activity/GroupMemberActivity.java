/*
 * Shows one group's members in a searchable list and opens a member's profile when one is tapped.
 * onCreate reads the group id and a group descriptor from the intent, builds the adapter over
 * selectedCountries, and starts getDetail when a group id is present. getDetail fetches the member
 * list with the stored token and drops the current user and duplicates. It sorts the rest by
 * initial letter and stores them in allCountries as the master copy, while selectedCountries holds
 * the shown subset. The search watcher rebuilds selectedCountries from allCountries on every edit.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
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
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.GroupWebBean;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.adapter.GroupMembXAdapter;
import com.talnoria.jpzkxlim.bean.GroupUserListBean;
import com.talnoria.jpzkxlim.bean.MemberXBean;
import com.talnoria.jpzkxlim.cache.GroupCacheUtil;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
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

/**
 * Class group of all members
 */
public class GroupMemberActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag under which the raw member-list response is logged.
     */
    private static final String TAG = "GroupMemberActivity";
    private ClearEditText edit_xsearch = null;

    /**
     * Stays empty only until onCreate, where getStringExtra may replace it with null;
     * TextUtils.isEmpty treats both as "no group", so no fetch is made.
     */
    private String groupId = "";
    /**
     * Current user's name, read once in onCreate and compared with each member's user id so the
     * viewer is left out of the list.
     */
    private String username = "";
    /**
     * List the adapter displays; the fetch and the search filter always rebuild it in place with
     * clear and add, so the instance the adapter holds stays current.
     */
    private ArrayList<MemberXBean.DataBean> selectedCountries = new ArrayList<>();
    /**
     * Full sorted member list from the last successful fetch; the filter only reads it, so
     * clearing the search can restore every member.
     */
    private ArrayList<MemberXBean.DataBean> allCountries = new ArrayList<>();
    private GroupMembXAdapter adapter = null;
    /**
     * Group details passed in by the caller; while null, taps on members open nothing and the
     * adapter keeps its default group type.
     */
    private GroupWebBean.DataBean groupAdminBean = null;

    /**
     * Keys used here must match the ones onCreate reads back.
     */
    public static void lauch(Activity context, String groupId, GroupWebBean.DataBean dataBean) {
        Intent intent = new Intent();
        intent.setClass(context, GroupMemberActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("GroupWebBean.DataBean", dataBean);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("groupId");
        username = DemoHelper.getInstance().getCurrentUsernName();
        // Read through getSerializableExtra, so the bean is delivered as the Serializable extra
        // put by lauch.
        groupAdminBean = (GroupWebBean.DataBean) getIntent().getSerializableExtra("GroupWebBean.DataBean");
        setContentView(LayoutInflater.from(this).inflate(
                R.layout.activity_groupmemb, null, false));
        HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public void onClickBack() {
                GroupMemberActivity.this.finish();
            }

            @Override
            public void onClickSearch() {
            }

            @Override
            public void onClickSaveOrAdd(View v) {

            }
        });
        ListView rvPick = (ListView) findViewById(R.id.rv_pick);
        TextView tvLetter = (TextView) findViewById(R.id.tv_letter);
        edit_xsearch = (ClearEditText) findViewById(R.id.edit_xsearch);

        // Keeps the keyboard hidden on entry and resizes the layout when it opens; a failure is
        // only printed and does not stop setup.
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter starts with an empty list, which is filled once the fetch succeeds.
        adapter = new GroupMembXAdapter(this, selectedCountries);
        // Any one of manager, admin or group-type being true switches the adapter to group type 1.
        if (null != groupAdminBean) {
            if (groupAdminBean.getIsmanager()
                    || groupAdminBean.getIsadmin()
                    || groupAdminBean.getGrouptype()) {
                adapter.setGrouptype(1);
            }
        }

        rvPick.setAdapter(adapter);

        edit_xsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Matches case-insensitively as a substring on user name, id card and friend name. An
            // empty query matches every member because contains("") is true, so clearing the box
            // shows everyone again. For example, "LI" becomes "li" and matches the user name
            // "Alice". Any exception raised while reading fields is printed, leaving whatever was
            // matched so far.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String string = s.toString();
                    selectedCountries.clear();
                    for (MemberXBean.DataBean country : allCountries) {//遍历所有好友信息
                        //根据id_card,user_name,friend_name
                        if (country.getUser_name().toLowerCase().contains(string.toLowerCase())
                                || country.getUser_name().toLowerCase().contains(string.toLowerCase())
                                || country.getId_card().toLowerCase().contains(string.toLowerCase())
                                || country.getFriend_name().toLowerCase().contains(string.toLowerCase())
                                ) {
                            //如果不包含条件成立
                            if (!selectedCountries.contains(country)) {
                                //添加数据源
                                selectedCountries.add(country);
                            }
                        }
                    }
                    // Tells the list view that the shared list changed so rows are redrawn.
                    adapter.notifyDataSetChanged();
                    if (s.length() == 0) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A tapped member is copied into the bean type the profile screen expects, with the user
        // name used as the group nickname.
        adapter.setListener(new GroupMembXAdapter.OnItemListener() {
            @Override
            public void onClick(MemberXBean.DataBean country, int type) {
                if (null != country) {
                    GroupUserListBean.DataBean dataBean = new GroupUserListBean.DataBean();
                    dataBean.setUser_id(country.getUser_id());
                    dataBean.setGroup_id(country.getGroup_id());
                    dataBean.setGroup_user_nickname(country.getUser_name());
                    // Without group details, nothing happens on tap.
                    if (null != groupAdminBean) {
                        // Tapping your own entry does nothing.
                        if (dataBean.getUser_id().equals(DemoHelper.getInstance().getCurrentUsernName())) {
                            return;
                        }
                        // The profile opens only when isFastClick returns true; addtype 3 is
                        // passed along with the member and the group details.
                        if (ToolsUtils.isFastClick()) {
                            Intent intent = new Intent(GroupMemberActivity.this, GroupProfileXActivity.class);
                            intent.putExtra("GroupUserListBean.DataBean", dataBean);
                            intent.putExtra("GroupWebBean.DataBean", groupAdminBean);
                            intent.putExtra("addtype", 3);
                            startActivity(intent);
                        }
                    }

                }

            }
        });
        // Without a group id, the list simply stays empty.
        if (!TextUtils.isEmpty(groupId)) {
            //请求这个群成员
            getDetail(groupId);
        }

    }

    /**
     * Builds a vertical divider drawn with the given drawable resource, for use on a RecyclerView.
     */
    public RecyclerView.ItemDecoration getRecyclerViewDivider(@DrawableRes int drawableId) {
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(drawableId));
        return decoration;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * If no token is stored, this does nothing: no dialog is shown and no request is sent.
     */
    private void getDetail(final String groupId) {
        String userToken = ShareTokenUtils.getToken(this);
        if (!TextUtils.isEmpty(userToken)) {
            // The loading dialog is dismissed in onSuccess and in onError.
            showLogdingIsDialog("");
            RequestService.Request request = RequestBuilderUtil.requestGroupUList(userToken, groupId);
            RequestService.getInstance(this).requestData(request, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    // Returning false means the cached string is not used, so the network result
                    // arrives through onSuccess.
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    GroupMemberActivity.this.dismissLogdingDialog();
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            // The status is compared as the string "200", so a success code sent
                            // as a number still matches through getString.
                            if ("200".equals(jsonObject1.getString("code"))) {
                                Gson gson = new Gson();
                                MemberXBean contXBean = gson.fromJson(result, MemberXBean.class);
                                if (null != contXBean && null != contXBean.getData()) {
                                    List<MemberXBean.DataBean> dataBeans1 = new ArrayList<MemberXBean.DataBean>();
                                    for (MemberXBean.DataBean dataBean : contXBean.getData()) {
                                        // Skips the current user, matched by comparing the login
                                        // name with each member's user id.
                                        if (!GroupMemberActivity.this.username.equals(dataBean.getUser_id())) {
                                            // Entries equal to one already added are skipped, and
                                            // the initial letter is set only on kept entries.
                                            if (!dataBeans1.contains(dataBean)) {
                                                ToolsUtils.setGroupInitialLetter1(dataBean);
                                                dataBeans1.add(dataBean);
                                            }
                                        }
                                    }
                                    // Same initial letter sorts by user name; "#" goes after every
                                    // letter; otherwise letters sort in order. For example,
                                    // initials B, #, A become A, B, #, and two A entries "Amy" and
                                    // "Anna" keep that order.
                                    Collections.sort(dataBeans1, new Comparator<MemberXBean.DataBean>() {
                                        @Override
                                        public int compare(MemberXBean.DataBean lhs, MemberXBean.DataBean rhs) {
                                            return lhs.getInitialLetter().equals(rhs.getInitialLetter())
                                                    ? lhs.getUser_name().compareTo(rhs.getUser_name())
                                                    : "#".equals(lhs.getInitialLetter())
                                                    ? 1
                                                    : "#".equals(rhs.getInitialLetter())
                                                    ? -1
                                                    : lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
                                        }
                                    });
                                    if (null == allCountries) {
                                        allCountries = new ArrayList<>();
                                    }
                                    // Cleared and refilled rather than reassigned, so the filter's
                                    // reference stays the same object.
                                    allCountries.clear();
                                    allCountries.addAll(dataBeans1);

                                    // The whole list is shown again after a fetch, without
                                    // reapplying any text already in the search box.
                                    selectedCountries.clear();
                                    selectedCountries.addAll(allCountries);
                                    // Caches the sorted members under this group id.
                                    GroupCacheUtil.I().addGroupUsers1(groupId, selectedCountries);
                                    adapter.setUserList(selectedCountries);
                                }
                            } else if ("502".equals(jsonObject1.getString("code"))) {
                                GroupMemberActivity.this.showToast(jsonObject1.getString("message"));
                                ToolsUtils.overdueLogin(GroupMemberActivity.this.mActivity);
                            }
                        } catch (JSONException e) {
                            // A malformed response is only printed, and the list keeps its
                            // previous contents.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Errors only close the dialog and log the message when there is one; the list
                    // is left as it was.
                    GroupMemberActivity.this.dismissLogdingDialog();
                    if (null != ex && !TextUtils.isEmpty(ex.getMessage())) {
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

    private void upDataUI(List<GroupUserListBean.DataBean> groupUserAll) {
        allCountries.clear();
        for (GroupUserListBean.DataBean dataBean : groupUserAll) {
        }

    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
