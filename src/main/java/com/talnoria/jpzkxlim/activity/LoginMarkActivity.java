/*
 * Shows the signed-in user's login records as a paged list inside a pull-to-refresh RecyclerView.
 * onCreate finds the views, builds the adapter over the shared dataBeans list, requests page 1,
 * and then wires the header, refresh and load-more listeners. Refresh asks for page 1 again and
 * replaces the list. Load-more asks for the current page and appends to it. The page counter and
 * dataBeans are changed only when a response is parsed, apart from the reset of page at request
 * time. Every outcome (no token, offline, error or success) calls load() so the refresh or
 * load-more indicator stops.
 */
package com.talnoria.jpzkxlim.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.adapter.MarkLoginAdapter;
import com.talnoria.jpzkxlim.bean.MarkLoginBean;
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
 * 登录记录
 */
public class LoginMarkActivity extends BaseActivity{

    private HeaderView headerView;
    private String TAG="LoginMarkActivity";

    private SmartRefreshLayout refreshLayout;
    private RecyclerView rl;

    private MarkLoginAdapter markLoginAdapter;

    /**
     * Next page to request. It starts at 1, is reset to 1 on refresh and goes up by one after each
     * non-empty page: a refresh that returns rows leaves it at 2, so the next load-more asks for
     * page 2.
     */
    private int page =1;
    /**
     * The single list the adapter shows. It is cleared on refresh and appended on load-more, and
     * updateItems is called after each change.
     */
    private ArrayList<MarkLoginBean.DataBean> dataBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //用LayoutInflater加载布局后设置为内容视图
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_login_mark, null, false));
        // The order matters: initData uses the views found by initView, and setOnTouchEvent needs
        // the adapter that initData creates.
        initView();
        initData();
        setOnTouchEvent();
    }

    /**
     * Back closes the screen; the search, save and item-click callbacks do nothing. Refresh and
     * load-more both check the network first; when offline they only show a toast and call load(),
     * so the indicator does not keep spinning.
     */
    private void setOnTouchEvent() {
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public void onClickBack() {
                finish();
            }

            @Override
            public void onClickSearch() {

            }

            @Override
            public void onClickSaveOrAdd(View view) {

            }

        });
        markLoginAdapter.setListener(new MarkLoginAdapter.OnItemListener() {
            @Override
            public void onClick(MarkLoginBean.DataBean postbean, int position) {

            }
        });
        refreshLayout.setEnableRefresh(true);       //启用刷新
        refreshLayout.setEnableLoadMore(true);      //启用加载
        refreshLayout.setEnableOverScrollBounce(true);  //开启越界回弹
        refreshLayout.setEnableOverScrollDrag(true);    //开启越界拖动

        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (RxNetTool.isNetworkAvailable(LoginMarkActivity.this)) {
                    // true starts again from page 1 and replaces the list.
                    getDetail(true);
                }else {
                    showToast("网络不给力，请检查网络设置");
                    load();
                }
            }
        });
        //加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (RxNetTool.isNetworkAvailable(LoginMarkActivity.this)) {
                    // false requests the current page and appends it to the list.
                    getDetail(false);
                }else {
                    showToast("网络不给力，请检查网络设置");
                    load();
                }
            }
        });
    }
    /**
     * Ends both the refresh and the load-more animation, whichever one is running. It is called
     * from listeners and network callbacks, so it checks for null and catches any exception.
     */
    private void load(){
        try {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

        private void initData() {

        dataBeans = new ArrayList<>();
        //设置RecyclerView样式
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rl.setLayoutManager(linearLayoutManager);

        //创建适配器并设置
        markLoginAdapter = new MarkLoginAdapter(LoginMarkActivity.this);
        // The adapter starts with the empty list; later responses fill this same list object.
        markLoginAdapter.updateItems(dataBeans);
        rl.setAdapter(markLoginAdapter);

        //获取数据
        getDetail(true);
    }

    private void initView() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        refreshLayout = findViewById(R.id.smartrefreshlayout);
        rl = findViewById(R.id.rl);
        TextView tv_login_top = (TextView)findViewById(R.id.tv_login_top);
        // A status bar height above 0 shows the top spacer and sets its layout height to that
        // value; otherwise the spacer is hidden.
        int bar = ShareTokenUtils.getBarHeight(this);
        try {
            if (bar > 0) {
                tv_login_top.setVisibility(View.VISIBLE);
                final ViewGroup.LayoutParams lp = tv_login_top.getLayoutParams();
                lp.height = (bar);
            }else {
                tv_login_top.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * <p>获取登录记录</p>
     */
    private void getDetail(final boolean type) {
        // Without a stored token no request is sent; the dialog is dismissed and the indicators
        // are stopped.
        String accessToken = ShareTokenUtils.getToken(this);
        if (TextUtils.isEmpty(accessToken)){
            dismissLogdingDialog();
            load();
        }else{
            if (type){
                // page is reset before the request is built, so a refresh asks for page 1 even
                // after load-more has moved it forward.
                page = 1;
            }
            showLogdingDialog("加载中,请稍后");
            RequestService.Request req = RequestBuilderUtil.requestRecordList(accessToken,page);
            RequestService.getInstance(LoginMarkActivity.this).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    // Returning false means the cached copy is not used as the result; the data
                    // comes through onSuccess.
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    // The dialog and indicators are closed before parsing, so they close even when
                    // the response cannot be parsed.
                    dismissLogdingDialog();
                    load();
                    LogUtils.e(TAG,result);
                    if (!TextUtils.isEmpty(result)){
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            // The code is compared as a string. A missing "code" key throws
                            // JSONException, which leads to the "请求失败" toast below.
                            if ("200".equals(jsonObject1.getString("code"))){
                                Gson gson = new Gson();
                                MarkLoginBean actiDetailBean = gson.fromJson(result, MarkLoginBean.class);
                                if (actiDetailBean!=null && actiDetailBean.getData()!=null){
                                    List<MarkLoginBean.DataBean> dataBeans1 = actiDetailBean.getData();
                                    if (dataBeans1!=null){
                                        // On refresh the list is cleared and page is set to 1; a
                                        // non-empty page then moves it to 2. On load-more a
                                        // non-empty page is appended and page goes up by one. In
                                        // both cases an empty page marks that there is no more
                                        // data and leaves the list as it is.
                                        if (type){
                                            page = 1;
                                            dataBeans.clear();
                                            if (dataBeans1.size()>0){
                                                page++;
                                                dataBeans.addAll(dataBeans1);
                                            }else {
                                                refreshLayout.finishLoadMoreWithNoMoreData();
                                            }
                                        }else {
                                            if (dataBeans1.size()>0){
                                                page++;
                                                dataBeans.addAll(dataBeans1);
                                            }else {
                                                refreshLayout.finishLoadMoreWithNoMoreData();
                                            }
                                        }
                                    }
                                    // Runs after every parse that has a data array, including
                                    // empty ones, so a refresh that returns nothing shows an empty
                                    // list.
                                    markLoginAdapter.updateItems(dataBeans);
                                }

                            }else if ("502".equals(jsonObject1.getString("code"))){
                                // Code 502 shows the server message and then hands the application
                                // context to ToolsUtils.overdueLogin.
                                showToast(jsonObject1.getString("message"));
                                ToolsUtils.overdueLogin(mActivity.getApplicationContext());
                            }else {
                                showToast(jsonObject1.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("请求失败");
                        }
                    }else {
                        showToast("请求失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A network error only closes the dialog and indicators and logs a non-empty
                    // message; the user sees no toast.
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
    }
}
