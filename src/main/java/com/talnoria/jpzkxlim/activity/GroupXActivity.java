/*
 * Shows the user's friend list as selectable rows so that a set of members can be picked and
 * handed to the group-naming screen. onCreate wires the header, the list and a search field, then
 * calls getDetail, which fetches the friends with the stored token. On a "200" reply the entries
 * fill allCountries (the full copy) and dataBeans (the list shown). Typing filters allCountries
 * into searchList by id card or nickname, and tapping a row flips its uichtype flag, which
 * getToBeAddMembers reads from dataBeans when the header's right text is pressed. An OK result
 * returned to this activity closes it.
 */
package com.talnoria.jpzkxlim.activity;

import android.content.Context;
import android.content.Intent;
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
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.adapter.GroupAddXAdapter;
import com.talnoria.jpzkxlim.bean.ContXBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.ClearEditText;
import com.talnoria.jpzkxlim.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class GroupXActivity extends BaseActivity {
    private static final String TAG = "GroupXActivity";
    /**
     * Given to the adapter when no filter is active and refilled in place from allCountries, so it
     * holds the same objects; their uichtype flags decide which members are picked.
     */
    public List<ContXBean.DataBean> dataBeans = null;
    /**
     * Every entry from the latest successful fetch; searches read from it, so it must be filled
     * before filtering shows anything.
     */
    private List<ContXBean.DataBean> allCountries = new ArrayList<>();
    /**
     * Rebuilt from scratch on every text change.
     */
    private List<ContXBean.DataBean> searchList = new ArrayList<>();
    private RecyclerView rl_acti_fragment;/*recyclerview*/
    private ClearEditText edit_xsearch = null;/*输入内容*/
    private GroupAddXAdapter groupDelXAdapter = null;

    public static void lauch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, GroupXActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_grouplistx, null, false));
        HeaderView headerView = (HeaderView)findViewById(R.id.header_view);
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
                // Rows shown in a filtered view are the same objects as in dataBeans, so picks
                // made while searching still count here.
                List<ContXBean.DataBean> names = getToBeAddMembers();
                // getToBeAddMembers never returns null, so only the empty case shows the "please
                // select members" toast.
                if (names == null || names.size() <= 0) {
                    showToast("请选择成员");
                }else {
                    GroupNameActivity.lauch(mActivity, names);
                }
            }
        });
        rl_acti_fragment = (RecyclerView)findViewById(R.id.rv_grouplistx);
        edit_xsearch = (ClearEditText)findViewById(R.id.edit_xsearch);
        try {
            // Keeps the keyboard hidden on entry and shrinks the layout when it opens; a failure
            // here is only logged.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (dataBeans == null) dataBeans = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rl_acti_fragment.setLayoutManager(linearLayoutManager);
        //绑定adapter
        groupDelXAdapter = new GroupAddXAdapter(GroupXActivity.this);
        if (dataBeans == null) dataBeans = new ArrayList<>();
        // The adapter starts with an empty list until getDetail's reply refills dataBeans.
        groupDelXAdapter.updateItems(dataBeans);
        rl_acti_fragment.setAdapter(groupDelXAdapter);//绑定adapter

        edit_xsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // Matching is a case-insensitive substring test on id card or nickname, e.g.
                    // typing "ab" keeps a friend nicknamed "Abby".
                    String filterStr = charSequence.toString();
                    searchList.clear();
                    for (ContXBean.DataBean country : allCountries) {
                        // If either getter returns null, the exception is caught below and the
                        // adapter keeps the items it already had.
                        if (country.getId_card().toLowerCase().contains(filterStr.toLowerCase())
                                || country.getTarget_user_nickname().toLowerCase().contains(filterStr.toLowerCase())) {
                            // The contains check stops an entry from appearing twice in the
                            // results.
                            if (!searchList.contains(country)) {
                                searchList.add(country);
                            }
                        }
                    }
                    groupDelXAdapter.updateItems(searchList);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared text switches the adapter back to dataBeans, refilled from allCountries,
                // instead of leaving it on searchList.
                if (charSequence.length() <= 0) {
                    try {
                        dataBeans.clear();
                        dataBeans.addAll(allCountries);
                        groupDelXAdapter.updateItems(dataBeans);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });//设置输入监听
        groupDelXAdapter.setListener(new GroupAddXAdapter.OnItemListener() {
            @Override
            public void onClick(ContXBean.DataBean data, int position) {
                if (data != null) {
                    try {
                        // Flips the picked state on the tapped object itself.
                        data.uichtype = !data.uichtype;
                        // Copies the new flag to the first allCountries entry with the same user
                        // id.
                        for (ContXBean.DataBean country : allCountries) {
                            if (data.getUser_id().equals(country.getUser_id())) {
                                country.uichtype = data.uichtype;
                                break;
                            }
                        }
                        // Redraws every row so the checked state matches the flags.
                        groupDelXAdapter.notifyDataSetChanged();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });//设置列表点击事件

        getDetail();
    }

    /**
     * 获取选中的待添加成员
     * @return List<ContXBean.DataBean>
     */
    private List<ContXBean.DataBean> getToBeAddMembers() {
        // A new list on each call; if the loop throws, the members gathered so far are still
        // returned.
        List<ContXBean.DataBean> members = new ArrayList<>();
        try {
            for (ContXBean.DataBean dataBean : dataBeans) {
                if (dataBean.uichtype) members.add(dataBean);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return members;
    }

    private void getDetail() {
        String token = ShareTokenUtils.getToken(this);
        // Without a stored token no request is sent and the list stays empty.
        if (!TextUtils.isEmpty(token)) {
            RequestService.Request req = RequestBuilderUtil.requestFriendList(token);
            RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject1;
                        try {
                            jsonObject1 = new JSONObject(result);
                            // The status code is compared as a string; a missing "code" key throws
                            // JSONException, which is only logged.
                            if ("200".equals(jsonObject1.getString("code"))) {
                                Gson gson = new Gson();
                                ContXBean contXBean = gson.fromJson(result, ContXBean.class);
                                if (contXBean != null && contXBean.getData() != null) {
                                    // This local list shadows the field, which is why the field is
                                    // reached below through GroupXActivity.this.
                                    List<ContXBean.DataBean> dataBeans = contXBean.getData();
                                    if (allCountries == null) allCountries = new ArrayList<>();
                                    allCountries.clear();
                                    // Since getData was checked non-null above, the else branch
                                    // only sees an empty list, so allCountries stays empty.
                                    if (dataBeans != null && dataBeans.size() > 0) {
                                        for (ContXBean.DataBean dataBean : dataBeans) {
                                            // Each entry gets its initial letter set before it is
                                            // stored.
                                            ToolsUtils.setUserInitialLetter(dataBean);//设置首字母
                                            allCountries.add(dataBean);
                                        }
                                    }else allCountries.addAll(dataBeans);
                                    // Cleared and refilled in place so that the list object
                                    // already held by the adapter stays the same.
                                    GroupXActivity.this.dataBeans.clear();
                                    GroupXActivity.this.dataBeans.addAll(allCountries);
                                    groupDelXAdapter.updateItems(GroupXActivity.this.dataBeans);
                                }
                            }else if ("502".equals(jsonObject1.getString("code"))) {
                                showToast(jsonObject1.getString("message"));
                                ToolsUtils.overdueLogin(mActivity);
                            }else {
                                showToast(jsonObject1.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network failures are only logged, and the list keeps whatever it showed
                    // before.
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

                @Override
                public boolean onCache(String result) {
                    // Returning false means cached data is not used as a reply.
                    return false;
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result closes this picker, whatever the request code.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
