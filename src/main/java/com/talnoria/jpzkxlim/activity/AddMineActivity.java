/*
 * Shows five switches that control the ways other users may add the current user. The switch
 * states are loaded from the server, and each toggle is sent back to it. onCreate sizes the top
 * spacer, reads the stored token, binds the views, fetches the current settings through
 * getUserInfo and then wires the listeners. The switches start with their enable effect turned
 * off, and it is turned on only after a response with code 200 has set their checked states. Each
 * toggle calls openAddType or closeAddType with that switch's type code, and a non-200 answer or a
 * network error flips the switch back.
 */
package com.talnoria.jpzkxlim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.UserWebBean;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.UserBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.talnoria.jpzkxlim.view.SwitchButton;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 添加我的 界面
 */

public class AddMineActivity extends BaseActivity {
    private static final String TAG = "AddMineActivity";
    private HeaderView headerView;

    private SwitchButton switch_phonenum;
    private SwitchButton switch_happy_num;
    private SwitchButton switch_group;
    private SwitchButton switch_erweima;
    private SwitchButton switch_idcard;
    /**
     * Login token, read once in onCreate. When it is empty, getUserInfo, openAddType and
     * closeAddType send no request and the switches keep whatever state they have.
     */
    private String token;

    /**
     * Starts this screen from any Context, putting the DbBean in the extras under the key
     * "UserBean.DbBean".
     */
    public static void lauch(Context context, UserBean.DbBean dbBean) {
        Intent intent =new Intent();
        intent.setClass(context, AddMineActivity.class);
        intent.putExtra("UserBean.DbBean",dbBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_add_mine, null));
        TextView tv_login_top = (TextView) findViewById(R.id.tv_login_top);
        // Bar height from ShareTokenUtils. A positive value shows the tv_login_top spacer at that
        // height, and zero or a negative value hides it.
        int height = ShareTokenUtils.getBarHeight(this);
        try {
            if (height > 0) {
                tv_login_top.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp = tv_login_top.getLayoutParams();
                lp.height = height;

            }else {
                tv_login_top.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The token must be read before getUserInfo. initView must run before getUserInfo and
        // setOnTouchEvent, because both use the header and switch fields that it assigns.
        token = ShareTokenUtils.getToken(this);
        initView();
        getUserInfo();
        setOnTouchEvent();
    }
    /**
     * Requests the current user's settings with the token and the chat username from DemoHelper,
     * then copies the five add-by flags onto the switches.
     */
    private void getUserInfo() {
        if(!TextUtils.isEmpty(token)){
            RequestService.Request req = RequestBuilderUtil.requestgetUserIdInfo(token, DemoHelper.getInstance().getCurrentUsernName());
            RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String s) {
                    // Returning false declines any cached copy, so the switch states come only
                    // from the response handled in onSuccess.
                    return false;
                }
                @Override
                public void onSuccess(String result) {
                    //对返回数据进行解析
                    dismissLogdingDialog();
                    LogUtils.e(TAG,result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            //取到返回的结果
                            JSONObject jsonObject1 = new JSONObject(result);
                            // Only code 200 goes on to Gson. The same raw string is parsed twice:
                            // first as a JSONObject for the code, then into UserWebBean for the
                            // full body.
                            if ("200".equals(jsonObject1.getString("code"))) {
                                Gson gson = new Gson();
                                UserWebBean loginBean = gson.fromJson(result, UserWebBean.class);
                                if (loginBean != null && loginBean.getData() != null) {
                                    UserWebBean.DataBean data = loginBean.getData();
                                    // setChecked runs on all five switches before
                                    // setEnableEffect(true), so each switch shows the server's
                                    // state before its enable effect comes back.
                                    switch_erweima.setChecked(data.isAddbyEWM());
                                    switch_group.setChecked(data.isAddbyGroup());
                                    switch_happy_num.setChecked(data.isAddbyIdCard());
                                    switch_phonenum.setChecked(data.isAddbyMobile());
                                    switch_idcard.setChecked(data.isAddbyCard());
                                    switch_erweima.setEnableEffect(true);
                                    switch_group.setEnableEffect(true);
                                    switch_happy_num.setEnableEffect(true);
                                    switch_phonenum.setEnableEffect(true);
                                    switch_idcard.setEnableEffect(true);

                                }
                            } else if ("502".equals(jsonObject1.getString("code"))) {
                                //token 失效 跳转到登录界面
                                showToast(jsonObject1.getString("message"));
                                ToolsUtils.overdueLogin(mActivity);

                            } else {
                                // Any code other than 200 or 502 only shows the server's message,
                                // and the switches keep their enable effect off.
                                showToast(jsonObject1.getString("message"));
                            }

                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks "code" or "message", ends
                            // here with a stack trace. The loading dialog was already dismissed at
                            // the top of onSuccess.
                            e.printStackTrace();
                        }
                    } else {
                        dismissLogdingDialog();
                        showToast("请求失败");
                    }

                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    //没有取到返回结果
                    dismissLogdingDialog();
                    // Logs only when the throwable has a message. No toast is shown, and the
                    // switches keep the state initView gave them.
                    if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())){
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
     *
     * 响应点击事件
     */
    private void setOnTouchEvent() {
        // Back finishes the screen. Each switch sends its own type code: switch_happy_num "1",
        // switch_phonenum "2", switch_group "3", switch_erweima "4", switch_idcard "5". A true
        // isChecked calls openAddType, whose failure path unchecks the switch; false calls
        // closeAddType, whose failure path checks it again.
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

        switch_phonenum.setOnClickListener(new SwitchButton.OnClickListener() {
            @Override
            public void onClick(SwitchButton view , boolean isChecked) {
                if(isChecked){
                    openAddType("2",switch_phonenum);
                }else {
                    closeAddType("2",switch_phonenum);
                }
            }
        });
        switch_happy_num.setOnClickListener(new SwitchButton.OnClickListener() {
            @Override
            public void onClick(SwitchButton view ,  boolean isChecked) {
                if(isChecked){
                    openAddType("1",switch_happy_num);
                }else {
                    closeAddType("1",switch_happy_num);
                }
            }
        });
        switch_group.setOnClickListener(new SwitchButton.OnClickListener() {
            @Override
            public void onClick(SwitchButton view , boolean isChecked) {
                if(isChecked){
                    openAddType("3",switch_group);
                }else {
                    closeAddType("3",switch_group);
                }
            }
        });
        switch_erweima.setOnClickListener(new SwitchButton.OnClickListener() {
            @Override
            public void onClick(SwitchButton view , boolean isChecked) {
                if(isChecked){
                    openAddType("4",switch_erweima);
                }else {
                    closeAddType("4",switch_erweima);
                }
            }
        });
        switch_idcard.setOnClickListener(new SwitchButton.OnClickListener() {
            @Override
            public void onClick(SwitchButton view, boolean isChecked) {
                if(isChecked){
                    openAddType("5",switch_idcard);
                }else {
                    closeAddType("5",switch_idcard);
                }
            }
        });
    }

    /**
     * 控件初始化
     */
    private void initView() {
        // Binds the header and the five switches. All five get setEnableEffect(false) here and get
        // it back only when getUserInfo receives code 200.
        headerView = (HeaderView)findViewById(R.id.header_view);
        switch_phonenum = (SwitchButton) findViewById(R.id.switch_phonenum);
        switch_happy_num = (SwitchButton) findViewById(R.id.switch_happy_num);
        switch_group = (SwitchButton) findViewById(R.id.switch_group);
        switch_erweima = (SwitchButton) findViewById(R.id.switch_erweima);
        switch_idcard = (SwitchButton)findViewById(R.id.switch_idcard);

        switch_erweima.setEnableEffect(false);
        switch_group.setEnableEffect(false);
        switch_happy_num.setEnableEffect(false);
        switch_phonenum.setEnableEffect(false);
        switch_idcard.setEnableEffect(false);
    }

    /**
     * 网络请求  开启为我添加
     */
    private void openAddType(final String which, final SwitchButton switchButton) {
        // Sends requestSetAddType for the given type code. A code of 200 leaves the switch as it
        // is; a different code or a network error unchecks it and shows a failure toast.
        if(!TextUtils.isEmpty(token)) {
            RequestService.Request req = RequestBuilderUtil.requestSetAddType(token,which);
            RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String s) {
                    return false;
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String optString = jsonObject.optString("code");
                        // optString returns an empty string when "code" is missing, so a body
                        // without that key also counts as a failure.
                        if(!optString.equals("200")){
                            switchButton.setChecked(false);
                            showToast("设置失败");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    switchButton.setChecked(false);
                    showToast("设置失败");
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
     * 网络请求 关闭为我添加
     */
    private void closeAddType(final String which, final SwitchButton switchButton) {
        // Mirrors openAddType using requestCancelAddType. A non-200 code or a network error sets
        // the switch back to checked, undoing the user's switch-off.
        if(!TextUtils.isEmpty(token)) {
            RequestService.Request req = RequestBuilderUtil.requestCancelAddType(token,which);
            RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String s) {
                    return false;
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String optString = jsonObject.optString("code");
                        if(!optString.equals("200")){
                            switchButton.setChecked(true);
                            showToast("设置失败");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    switchButton.setChecked(true);
                    showToast("设置失败");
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
}
