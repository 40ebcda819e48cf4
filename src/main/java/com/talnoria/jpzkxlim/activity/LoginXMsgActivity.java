/*
 * Runs a phone-number-plus-SMS-code login screen that ends with a login to the EMClient chat
 * service and a jump to MainXActivity. onCreate skips the form when the chat session and the
 * stored token are both present. Otherwise the user picks an area code and requests a code:
 * sendSms keeps a SendSmsBean with the session id and the number it was sent to, and starts a
 * 60-second countdown. The login button checks that bean, then verifySms, register(String) and
 * loginHuanxin run as a chain of async callbacks that share one loading dialog. A layout listener
 * also measures the soft keyboard height and stores it through ShareTokenUtils.
 */
package com.talnoria.jpzkxlim.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.chatuidemo.ui.ServiceCheckActivity;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EasePhoneInfo;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.MyApplication;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.LoginBean;
import com.talnoria.jpzkxlim.bean.SendSmsBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.AppManager;
import com.talnoria.jpzkxlim.utils.ImPhoneNum;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.SmsCheckUtil;
import com.talnoria.jpzkxlim.utils.StatusBarUtil;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.xheng.country.Country;
import com.xheng.country.PickActivity;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 登录页面
 *
 */
public class LoginXMsgActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginXMsgActivity";
    private EditText et_login_mobile;
    private EditText et_login_code;
    /**
     * Set to true just before EMClient.login is called; the login onError callback returns at once
     * while it is still false.
     */
    private boolean progressShow;
    /**
     * True only when onCreate forwarded straight to MainXActivity; onResume checks it and returns
     * early.
     */
    private boolean autoLogin = false;
    private TextView tv_login_yzm = null;
    /**
     * Null until a send-code request answers with code "200". It holds the server session id
     * (getData) and the mobile it was sent to, which the login button compares with the current
     * input.
     */
    private SendSmsBean sendSmsBean = null;
    private TextView tv_login_top = null;
    private TextView tv_login_codename;
    private ImageView iv_login_code;
    /**
     * Area code sent with the SMS request and replaced by the picked country's code. Only while it
     * equals "86" is the number checked locally with ToolsUtils.isPhone.
     */
    private String mobilecode = "86";
    // 验证码倒计时
    private SmsCheckUtil.TimeCount timeCount;
    /**
     * False while the countdown ticks and true again when it finishes; the get-code click is
     * refused while it is false.
     */
    private boolean isSmS = true;
    public static final int EXTERNAL_STORAGE_REQ_CODE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token is read before any layout is inflated so the auto-login branch can finish
        // without building the form.
        String token = ShareTokenUtils.getToken(this);
        //已经登录过了，并且没有清理token,直接启动
        if (DemoHelper.getInstance().isLoggedIn() && !TextUtils.isEmpty(token)) {
            autoLogin = true;
            startActivity(new Intent(LoginXMsgActivity.this, MainXActivity.class));
            finish();
            return;
        } else {
            //token已清理，还要手动清理环信的登录状态
            if (TextUtils.isEmpty(token)) {
                DemoHelper.getInstance().logout(false, null);
            }
        }
        setContentView(R.layout.activity_loginmsg);
        StatusBarUtil.setOneColumn(LoginXMsgActivity.this);
        et_login_mobile = (EditText) findViewById(R.id.et_login_mobile);
        et_login_code = (EditText) findViewById(R.id.et_login_code);

        // Both inputs get the same 14sp/16sp text-size switching from setEtTextSize.
        setEtTextSize(et_login_mobile);
        setEtTextSize(et_login_code);

        tv_login_yzm = (TextView) findViewById(R.id.tv_login_yzm);

        tv_login_top = (TextView) findViewById(R.id.tv_login_top);

        TextView tvCheck = (TextView) findViewById(R.id.tvCheck);
        tvCheck.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvCheck.getPaint().setAntiAlias(true);

        // The stored bar height sizes the top spacer view; zero or less hides it. Any exception
        // here is printed and layout carries on.
        int height = ShareTokenUtils.getBarHeight(mActivity);
        try {
            if (height > 0) {
                tv_login_top.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp = tv_login_top.getLayoutParams();
                lp.height = height;
            } else {
                tv_login_top.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        findViewById(R.id.tv_login_type).setOnClickListener(this);
        tv_login_yzm.setOnClickListener(this);
        findViewById(R.id.btn_xlogin).setOnClickListener(this);
        HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public void onClickBack() {
                // If AppManager reports a WeLoginActivity, this screen just finishes. Otherwise a
                // new WeLoginActivity is started on top and this one stays beneath it.
                boolean isActivity = AppManager.getAppManager().isActivity(WeLoginActivity.class);
                if (isActivity) {
                    LoginXMsgActivity.this.finish();
                } else {
                    startActivity(new Intent(LoginXMsgActivity.this, WeLoginActivity.class));
                }
            }

            @Override
            public void onClickSearch() {

            }

            @Override
            public void onClickSaveOrAdd(View view) {

            }
        });

        tv_login_codename = (TextView) findViewById(R.id.tv_login_codename);
        iv_login_code = (ImageView) findViewById(R.id.iv_login_code);
        findViewById(R.id.tv_login_codename).setOnClickListener(this);
        // The timer must exist before any send succeeds, because sendSms calls timeCount.start()
        // directly in its success branch.
        setCodeTime();
        // 判断软键盘监听
        final Context context = getApplicationContext();
        final LinearLayout parentLayout = (LinearLayout) findViewById(R.id.line_login_bg);
        final View myLayout = this.getWindow().getDecorView();
        // This runs on every layout pass of the root layout, so the keyboard height is measured
        // again each time the visible frame changes.
        parentLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    private int statusBarHeight;

                    @Override
                    public void onGlobalLayout() {
                        try {
                            // 获取当前界面可视部分
                            Rect r = new Rect();
                            parentLayout.getWindowVisibleDisplayFrame(r);
                            // 获取屏幕的高度
                            int screenHeight = myLayout.getRootView()
                                    .getHeight();
                            // 此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                            int heightDiff = screenHeight
                                    - (r.bottom - r.top);
                            if (heightDiff > 100) {
                                statusBarHeight = 0;
                            }

                            // 状态栏高度： 内容显示部分的时候 contentTop=所谓的状态栏的高度
                            Class<?> c = Class
                                    .forName("com.android.internal.R$dimen");
                            Object obj = c.newInstance();
                            Field field = c.getField("status_bar_height");
                            int statusHeight = Integer.parseInt(field
                                    .get(obj).toString());
                            statusBarHeight = context.getResources()
                                    .getDimensionPixelSize(statusHeight);
                            // 得到的heightDiff 要减掉状态栏的高度。
                            heightDiff -= statusBarHeight;
                            // Example: root height 2000 and visible frame 1200 give 800; minus a
                            // 60 px status bar gives 740, which is above 400. With a 120 px
                            // navigation bar, 620 is stored. A closed keyboard leaves the
                            // difference small, so nothing is written.
                            if (heightDiff > 400) {
                                int navH = 0;
                                // 腾挪的空间 = 键盘高度+虚拟按键的高度
                                if (ToolsUtils.hasNavBar(context)) {
                                    navH = ToolsUtils
                                            .getNavigationBarHeight(context);
                                }
                                // The navigation bar height is subtracted only when
                                // ToolsUtils.hasNavBar reports one.
                                ShareTokenUtils.setKeyboardHeight(
                                        context, heightDiff - navH);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // On the three device types EasePhoneInfo recognises, the launcher badge count is set to 0
        // through ImPhoneNum; other devices are left alone.
        int num;
        if (EasePhoneInfo.isHuaWei()) {
            num=0;
            ImPhoneNum.setHUAWEIIconBadgeNum(getApplicationContext(), num);
        } else if (EasePhoneInfo.isVivo()) {
            num=0;
            ImPhoneNum.vivoShortCut(getApplicationContext(), num);
        }else if (EasePhoneInfo.isOppo()) {
            num=0;
            ImPhoneNum.setoppoNum(getApplicationContext(), num);
        }

    }

    @Override
    protected void onDestroy() {
        // Cancelling the countdown stops further myTick/myFinish calls after the views are
        // destroyed; it is null-checked because setCodeTime catches its own exceptions.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * The text size is set in onTextChanged: 14sp while the field is empty and 16sp from the first
     * character, going back to 14sp when the field is cleared.
     */
    private void setEtTextSize(final EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Starts RegisterXActivity with request code 0. onActivityResult acts only on 111, so that
     * result is not handled here.
     */
    public void register(View view) {
        startActivityForResult(new Intent(this, RegisterXActivity.class), 0);
    }

    public void serviceCheck(View v) {
        Intent intent = new Intent(this, com.hyphenate.chatuidemo.ui.ServiceCheckActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (autoLogin) {
            return;
        }
    }

    @Override
    public void onClick(View views) {
        // Clicks are dispatched by view id, and each id leads to one flow: area-code picker,
        // password login screen, login, or send code.
        switch (views.getId()) {
            case R.id.tv_login_codename://区号选择
                startActivityForResult(new Intent(getApplicationContext(), PickActivity.class), 111);
                break;
            case R.id.tv_login_type://登录切换
                startActivity(new Intent(LoginXMsgActivity.this, LoginXActivity.class));
                break;
            case R.id.btn_xlogin://登录
                // Checks run in this order: network, bean present, mobile unchanged, code filled,
                // mobile filled. Each failure shows a message and returns before any request is
                // made.
                if (!EaseCommonUtils.isNetWorkConnected(LoginXMsgActivity.this)) {
                    Toast.makeText(LoginXMsgActivity.this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (sendSmsBean == null) {
                    showToast("请先获取验证码");
                    return;
                }
                final String mobile = et_login_mobile.getText().toString();
                String code = et_login_code.getText().toString();

                // The number sent with the code must still be in the field. If the user requests a
                // code for one number and then edits it, login is refused, so the session id
                // always matches the number that logs in.
                if (!sendSmsBean.getMobile().equals(mobile)) {
                    showToast("手机号发生变更!");
                    return;
                }

                if (TextUtils.isEmpty(code)) {
                    showToast("请填写验证码");
                    return;
                }
                if (TextUtils.isEmpty(mobile)) {
                    showToast("请输入手机号");
                    return;
                }
                // The session id from the send-code response is passed as the first argument to
                // the verify request.
                verifySms(sendSmsBean.getData(), code, mobile);
                break;
            case R.id.tv_login_yzm://获取验证码
                // isSmS is false during the 60-second countdown; the label is also made
                // unclickable by myTick.
                if (!isSmS) {
                    showToast("请稍后点击");
                    return;
                }
                String loginMobile = et_login_mobile.getText().toString();
                if (!TextUtils.isEmpty(loginMobile)) {
                    // Numbers are checked locally only under area code "86"; any other code sends
                    // the raw input to the server.
                    if ("86".equals(mobilecode)) {
                        if (ToolsUtils.isPhone(loginMobile)) {
                            sendSms(loginMobile);
                        } else {
                            showToast("您输入的手机号不正确，请重新输入");
                        }
                    } else {
                        sendSms(loginMobile);
                    }
                } else {
                    showToast("请输入手机号");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the country picker (request code 111) with RESULT_OK are used. A
        // country whose flag is 0 leaves the area code unchanged, and bad or missing JSON is
        // caught and printed.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            try {
                Country c = Country.fromJson(data.getStringExtra("country"));
                if (c.flag != 0) {
                    mobilecode = String.valueOf(c.code);
                    tv_login_codename.setText("+" + c.code);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 短信发送
     */
    private void sendSms(final String mobile) {
        // The loading dialog is shown here and dismissed on every exit of the callback: success,
        // server error, JSON error, network error and cancel.
        showLogdingDialog("请求中,请稍后...");
        RequestService.Request req = RequestBuilderUtil.requestsendSms(mobile, mobilecode);
        RequestService.getInstance(LoginXMsgActivity.this).requestData(req,
                new Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String s) {
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLogdingDialog();
                        LogUtils.e(TAG, result);
                        if (!TextUtils.isEmpty(result)) {

                            try {
                                JSONObject jsonObject1 = new JSONObject(result);
                                if (jsonObject1.getString("code").equals("200")) {
                                    Gson gson = new Gson();
                                    // The bean is parsed from the whole response, and the mobile
                                    // is stamped from the argument rather than re-read from the
                                    // field. A later edit of the field is then caught at login.
                                    sendSmsBean = gson.fromJson(result, SendSmsBean.class);
                                    sendSmsBean.setMobile(mobile);
                                    // Starting the countdown is what disables the get-code label
                                    // for the next 60 seconds.
                                    timeCount.start();
                                } else if ("500".equals(jsonObject1.getString("code"))) {
                                    showToast(jsonObject1.getString("message"));
                                } else {
                                    showToast(jsonObject1.getString("message"));
                                }

                            } catch (JSONException e) {
                                dismissLogdingDialog();
                                e.printStackTrace();
                            }
                        } else {
                            dismissLogdingDialog();
                            showToast("请求失败");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        dismissLogdingDialog();
                        if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                            LogUtils.e(TAG, "异常 result:" + ex.getMessage());
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dismissLogdingDialog();
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }


    /**
     * The countdown lasts 60000 ms and ticks every 1000 ms. A tick at 45300 ms left shows "45"
     * through integer division, and myFinish shows the retry text and re-enables the label.
     */
    private void setCodeTime() {
        try {
            timeCount = new SmsCheckUtil.TimeCount(60000, 1000) {
                @Override
                public void myFinish() {
                    try {
                        if (tv_login_yzm != null) {
                            isSmS = true;
                            tv_login_yzm.setText("重新获取");
                            tv_login_yzm.setClickable(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void myTick(long millisUntilFinished) {
                    try {
                        if (tv_login_yzm != null) {
                            isSmS = false;
                            tv_login_yzm.setClickable(false);
                            tv_login_yzm.setText("" + millisUntilFinished / 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 验证验证码
     *
     * @param session_id
     * @param code
     * @param mobile
     */
    public void verifySms(String session_id, String code, final String mobile) {
        showLogdingDialog("请求中,请稍后...");
        RequestService.Request req = RequestBuilderUtil.requestVerifySms(session_id, code);
        RequestService.getInstance(LoginXMsgActivity.this).requestData(req,
                new Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String s) {
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        LogUtils.e(TAG, result);
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject1 = new JSONObject(result);
                                if ("200".equals(jsonObject1.getString("code"))) {
                                    // This calls the register(String) overload, not
                                    // register(View); the mobile comes from the login click.
                                    register(mobile);
                                } else {
                                    dismissLogdingDialog();
                                    showToast(jsonObject1.getString("message"));
                                }

                            } catch (JSONException e) {
                                dismissLogdingDialog();
                                e.printStackTrace();
                            }
                        } else {
                            dismissLogdingDialog();
                            showToast("请求失败");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        dismissLogdingDialog();
                        if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                            LogUtils.e(TAG, "异常 result:" + ex.getMessage());
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dismissLogdingDialog();
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    /**
     * Asks the server to log in with type "2", the mobile and an empty third argument. On "200"
     * the token and username are saved before the chat login, and they are cleared again if that
     * login fails.
     */
    public void register(final String mobile) {
        // 2-手机号登录
        RequestService.Request req = RequestBuilderUtil.requestNewLogin("2", mobile, "");
        RequestService.getInstance(LoginXMsgActivity.this).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        if ("200".equals(jsonObject1.getString("code"))) {
                            Gson gson = new Gson();
                            LoginBean loginBean = gson.fromJson(result, LoginBean.class);
                            // The token and user id are stored only when the response has data;
                            // loginHuanxin handles a null bean or data by dismissing the dialog.
                            if (loginBean != null && loginBean.getData() != null) {
                                ShareTokenUtils.putToken(LoginXMsgActivity.this, loginBean.getData().getToken());
                                ShareTokenUtils.putUserId(LoginXMsgActivity.this, loginBean.getData().getUsername());
                            }
                            loginHuanxin(loginBean);
                        } else {
                            dismissLogdingDialog();
                            showToast(jsonObject1.getString("message"));
                        }
                    } catch (JSONException e1) {
                        dismissLogdingDialog();
                        showToast("请求失败");
                        e1.printStackTrace();
                    }
                } else {
                    dismissLogdingDialog();
                    showToast("请求失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissLogdingDialog();
                if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                    LogUtils.e(TAG, "异常 result:" + ex.getMessage());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dismissLogdingDialog();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Takes the chat username, password and nickname from the server login data. An empty username
     * or password clears the saved token, shows a message and stops before EMClient is called.
     */
    private void loginHuanxin(final LoginBean loginBean) {
        if (loginBean == null || loginBean.getData() == null) {
            dismissLogdingDialog();
            return;
        }
        String currentUsername = loginBean.getData().getUsername();
        String currentPassword = loginBean.getData().getPassword();
        String currentNickname = loginBean.getData().getNickname();

        if (TextUtils.isEmpty(currentUsername)) {
            dismissLogdingDialog();
            ShareTokenUtils.setCleanToken(this);
            Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(currentPassword) ) {
            dismissLogdingDialog();
            ShareTokenUtils.setCleanToken(this);
            Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // From here on, an EMClient error is allowed to clear the session and show the failure
        // message.
        progressShow = true;


        // After logout，the DemoDB may still be accessed due to async callback, so the DemoDB will be re-opened again.
        // close it before login to make sure DemoDB not overlap
        DemoDBManager.getInstance().closeDB();

        // reset current user name before login
        DemoHelper.getInstance().setCurrentUserName(currentUsername);
        DemoHelper.getInstance().setCurrentNikeName(currentNickname);

        Log.d(TAG, "EMClient.getInstance().login");
        // EMClient.login reports through this callback. On success it loads local groups and
        // conversations, sets the push nickname from MyApplication.currentUserNick, fetches the
        // profile, stores the portrait and moves to MainXActivity.
        EMClient.getInstance().login(currentUsername, currentPassword, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "login: onSuccess");
                // ** manually load all local groups and conversation
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();

                // update current user's display name for APNs
                boolean updatenick = EMClient.getInstance().pushManager().updatePushNickname(
                        MyApplication.currentUserNick.trim());
                if (!updatenick) {
                    Log.e("LoginXActivity", "update current user nick fail");
                }

                // The dialog is dismissed only while the activity is still alive and the dialog is
                // showing.
                if (!LoginXMsgActivity.this.isFinishing() && ismShowing()) {
                    dismissLogdingDialog();
                }

                // get user's info (this should be get from App's server or 3rd party service)
                DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();

                DemoHelper.getInstance().setCurentUserAvator(loginBean.getData().getPortrait());

                // The other two login screens are finished before MainXActivity starts, so going
                // back from it does not return to them.
                AppManager.getAppManager().finishActivity(WeLoginActivity.class);
                AppManager.getAppManager().finishActivity(LoginXActivity.class);
                Intent intent = new Intent(LoginXMsgActivity.this, MainXActivity.class);
                startActivity(intent);

                finish();
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.d(TAG, "login: onProgress");
            }

            @Override
            public void onError(final int code, final String message) {
                Log.d(TAG, "login: onError: " + code);
                if (!progressShow) {
                    return;
                }
                // Logging the chat client out and clearing the token means the next onCreate shows
                // the form instead of auto-logging in.
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissLogdingDialog();
                        //环信登录失败，要清理环信token
                        DemoHelper.getInstance().logout(false, null);

                        //要清理token
                        ShareTokenUtils.setCleanToken(LoginXMsgActivity.this);
                        Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + "重新登录", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
