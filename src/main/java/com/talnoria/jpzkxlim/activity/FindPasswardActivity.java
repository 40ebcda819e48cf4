/*
 * Runs a password-reset screen that chains several network steps. First an SMS code is requested
 * for the typed phone number, then that code is checked against the session id returned with it,
 * and then a login request by mobile number yields a token under which the new password is set.
 * Last, the screen signs into the chat server with the returned credentials and opens the main
 * screen. sendSms stores the SendSmsBean and starts a 60-second countdown that blocks re-sending
 * through isSmS. The submit button only goes on once that bean exists and still matches the typed
 * number, and newPwd is read at submit for later use.
 */
package com.talnoria.jpzkxlim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.MyApplication;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.LoginBean;
import com.talnoria.jpzkxlim.bean.SendSmsBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.AppManager;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.SmsCheckUtil;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.HeaderView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class FindPasswardActivity extends BaseActivity {
    /**
     * Tag passed to every log call in this activity.
     */
    private static String TAG = FindPasswardActivity.class.getSimpleName();
    private EditText etPhone, etVerity, etNewpwd, etConfirm;
    private TextView tvVerify;
    private Button btn_login;
    /**
     * True while a new code may be requested; the countdown's tick sets it to false and its finish
     * sets it back to true.
     */
    private boolean isSmS = true;
    /**
     * Null until the first successful send, so the submit handler can tell no code was requested
     * yet; each successful send replaces it, and its getData() supplies the session id given to
     * verifySms.
     */
    private SendSmsBean sendSmsBean;
    private SmsCheckUtil.TimeCount timeCount;
    private HeaderView headerView;
    /**
     * Country code sent with the SMS request; only "86" gets the local phone-format check, and
     * nothing in this class reassigns it.
     */
    private String mobilecode = "86";
    /**
     * Captured when the submit button is pressed and read later, inside register's success
     * callback, as the value handed to setpass.
     */
    private String newPwd ;
    /**
     * Set to true just before the chat login starts; the login error callback does its cleanup
     * only when it is true.
     */
    private boolean progressShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView has to run before setCodeTime and OnTouchEvent, because the countdown and the
        // listeners use the view fields it fills in.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_passward);
        initView();
        setCodeTime();
        OnTouchEvent();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from touching tvVerify once the screen is gone; timeCount
        // may be null if building it threw.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * Wires the header's back action to finish() and installs the two click handlers that drive
     * the reset flow.
     */
    private void OnTouchEvent() {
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
        tvVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a countdown runs isSmS is false, so a tap only shows a toast and no
                // request is made.
                if(!isSmS){
                    showToast("请稍后点击");
                }else {
                    String mobile = etPhone.getText().toString();
                    if (!TextUtils.isEmpty(mobile)) {
                        // Only the "86" code is checked with ToolsUtils.isPhone; with any other
                        // code a non-empty number goes straight to sendSms.
                        if ("86".equals(mobilecode)) {
                            if (ToolsUtils.isPhone(mobile)) {
                                sendSms(mobile);
                            } else {
                                showToast("您输入的手机号不正确，请重新输入");
                            }
                        } else {
                            sendSms(mobile);
                        }
                    } else {
                        showToast("请输入手机号");
                    }
                }
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first, so with no connection none of the field checks
                // below run.
                if (!EaseCommonUtils.isNetWorkConnected(FindPasswardActivity.this)) {
                    Toast.makeText(FindPasswardActivity.this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A code must have been requested successfully first, because verifySms needs the
                // session id held by sendSmsBean.
                if(sendSmsBean == null){
                    showToast("请先获取验证码");
                }else{
                    String mobile = etPhone.getText().toString();
                    String code = etVerity.getText().toString();
                    newPwd = etNewpwd.getText().toString();
                    String confirm = etConfirm.getText().toString();
                    // The number is compared with the one the code was sent to before anything
                    // else. For example, if the code went to one number and the field was then
                    // edited, the submit is refused with the change message.
                    if(!sendSmsBean.getMobile().equals(mobile)){
                        showToast("手机号发生变更!");
                    }else if (TextUtils.isEmpty(code)) {
                        showToast("请填写验证码");
                    } else if (TextUtils.isEmpty(mobile)) {
                        showToast("请输入手机号");
                    } else if (TextUtils.isEmpty(newPwd)) {
                        showToast("请重新设置密码");
                    }else if (newPwd.length()<5){
                        showToast("密码长度不可以低于5位");
                    }else if (!isLetterDigit(newPwd)){
                        showToast("密码必须是5-16位数字、字母组合");
                    }else if (!newPwd.equals(confirm)) {
                        showToast("两次填写密码不一致");
                    }else{
                        // Sends the session id from the SMS response along with the typed code;
                        // the mobile is carried through to register on success.
                        verifySms(sendSmsBean.getData(), code,mobile);
                    }
                }
            }
        });

    }




    private void initView() {
        etPhone = (EditText) findViewById(R.id.et_findpwd_phone);
        etVerity = (EditText) findViewById(R.id.et_findpwd_verity);
        etNewpwd = (EditText) findViewById(R.id.et_findpwd_newpwd);
        etConfirm = (EditText) findViewById(R.id.et_findpwd_confirm);
        tvVerify = (TextView) findViewById(R.id.tv_login_yzm);
        btn_login = (Button) findViewById(R.id.btn_xlogin);
        headerView = (HeaderView) findViewById(R.id.header_view);
        TextView tv_login_top = (TextView) findViewById(R.id.tv_login_top);
        // When the height from ShareTokenUtils.getBarHeight is positive, the top spacer view is
        // shown and its layout height set to that value; otherwise it is hidden.
        int height = ShareTokenUtils.getBarHeight(this);
        try {
            if (height>0){
                tv_login_top.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp=tv_login_top.getLayoutParams();
                lp.height = height;
            }else {
                tv_login_top.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }




    private void setCodeTime() {
        try {
            // A single 60000 ms countdown with 1000 ms ticks is built here and reused; sendSms
            // calls start() on it after each successful send.
            timeCount = new SmsCheckUtil.TimeCount(60000, 1000) {// 60秒倒计时
                @Override
                public void myTick(long millisUntilFinished) {
                    try {
                        if (tvVerify != null) {
                            isSmS = false;
                            tvVerify.setClickable(false);
                            // Shows whole seconds left; for example 59000 ms remaining shows "59".
                            tvVerify.setText((millisUntilFinished / 1000) + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void myFinish() {
                    try {
                        if (tvVerify != null) {
                            // At the end the flag and clickability are restored and the label
                            // changes to the re-request text.
                            isSmS = true;
                            tvVerify.setText("重新获取");
                            tvVerify.setClickable(true);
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

    private void sendSms(final String mobile) {
        // The loading dialog is shown before the request, and each callback path below dismisses
        // it.
        showLogdingDialog("请求中,请稍后...");
        RequestService.Request req = RequestBuilderUtil.requestsendSms(mobile,mobilecode);
        RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false means a cached result is not used as the answer, so the network
                // response is still awaited.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                dismissLogdingDialog();
                LogUtils.e(TAG, result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        // Only code "200" is a success. The bean is parsed from the whole
                        // response, stamped with the number it was sent to (which the submit check
                        // compares against), and the countdown is started.
                        if (jsonObject1.getString("code").equals("200")) {
                            Gson gson = new Gson();
                            sendSmsBean = gson.fromJson(result, SendSmsBean.class);
                            sendSmsBean.setMobile(mobile);
                            timeCount.start();
                        } else if("500".equals(jsonObject1.getString("code"))){
                            showToast(jsonObject1.getString("message"));
                        }else{
                            showToast(jsonObject1.getString("message"));
                        }
                    } catch (JSONException e) {
                        // A response that is not JSON or lacks "code" only dismisses the dialog
                        // and prints the trace, with no toast.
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
                // Network errors are only logged; the user sees the dialog close with no message.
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

    // 短信验证
    public void verifySms(String session_id, String code, final String mobile) {
        // On a "200" reply this dialog is not dismissed here but left open while register runs,
        // since the flow goes on straight into that request.
        showLogdingDialog("请求中,请稍后...");
        RequestService.Request req = RequestBuilderUtil.requestVerifySms(session_id, code);
        RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        // A verified code moves the flow on to register with the same mobile
                        // number; any other code dismisses the dialog and shows the server's
                        // message.
                        if ("200".equals(jsonObject1.getString("code"))) {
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



    public void register(String mobile) {
        // Requests a login for the mobile with the literal "2" and an empty third argument; the
        // response supplies the token and chat credentials.
        RequestService.Request req = RequestBuilderUtil.requestNewLogin("2", mobile, "");
        RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        if ("200".equals(jsonObject1.getString("code"))) {
                            Gson gson = new Gson();
                            LoginBean  loginBean = gson.fromJson(result, LoginBean.class);

                            // The token and user id are stored first because setpass reads the
                            // token back from ShareTokenUtils and does nothing when it is empty.
                            if (loginBean != null && loginBean.getData() != null) {
                                ShareTokenUtils.putToken(FindPasswardActivity.this, loginBean.getData().getToken());
                                ShareTokenUtils.putUserId(FindPasswardActivity.this, loginBean.getData().getUsername());
                            }
                            // setpass only starts its own request, and loginHuanxin runs right
                            // after without waiting for the password result.
                            setpass(newPwd);
                            // loginBean can be null here if parsing gave nothing, and loginHuanxin
                            // handles that by just dismissing the dialog.
                            loginHuanxin(loginBean);
                        } else {
                            dismissLogdingDialog();
                            showToast(jsonObject1.getString("message"));
                        }
                    } catch (JSONException e) {
                        dismissLogdingDialog();
                        showToast("请求失败");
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


    private void loginHuanxin(final LoginBean loginBean) {
        // With no response data there is nothing to log in with, so only the dialog is closed.
        if(loginBean == null || loginBean.getData() == null){
            dismissLogdingDialog();
        }else{
            final String currentUsername = loginBean.getData().getUsername();
            // The chat password comes from the login response, not from the new password typed on
            // this screen.
            final String currentPassword = loginBean.getData().getPassword();
            final String currentNickname = loginBean.getData().getNickname();

            if (TextUtils.isEmpty(currentUsername)) {
                Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(currentPassword)) {
                Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
                return;
            }

            // Marks the login as in progress so the error callback below performs its cleanup.
            progressShow = true;
            // The local database is closed before the current user name and nickname are switched
            // to the account just returned.
            DemoDBManager.getInstance().closeDB();
            DemoHelper.getInstance().setCurrentUserName(currentUsername);
            DemoHelper.getInstance().setCurrentNikeName(currentNickname);

            System.currentTimeMillis();
            Log.d(TAG, "EMClient.getInstance().login");
            //调用sdk登陆方法登陆聊天服务器
            EMClient.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

                @Override
                public void onSuccess() {
                    // On success, local groups and conversations are loaded and the push nickname
                    // is updated from MyApplication.currentUserNick; a failed nickname update is
                    // only logged.
                    Log.d(TAG, "login: onSuccess");


                    // ** 加载所有本地群和会话
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                    // update current user's display name for push
                    boolean updatenick = EMClient.getInstance().pushManager().updatePushNickname(
                            MyApplication.currentUserNick.trim());
                    if (!updatenick) {
                        Log.e("LoginXActivity", "update current user nick fail");
                    }

                    // The dialog is dismissed only if the activity is still alive and the dialog
                    // is actually showing.
                    if (!FindPasswardActivity.this.isFinishing() && ismShowing()) {
                        dismissLogdingDialog();
                    }
                    DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
                    DemoHelper.getInstance().setCurentUserAvator(loginBean.getData().getPortrait());
                    // Both login screens are closed through AppManager before the main screen
                    // opens, and this activity then finishes itself.
                    AppManager.getAppManager().finishActivity(WeLoginActivity.class);
                    AppManager.getAppManager().finishActivity(LoginXActivity.class);
                    Intent intent = new Intent(FindPasswardActivity.this,
                            MainXActivity.class);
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

                    if(progressShow){
                        // The error work is posted to the UI thread because it touches the dialog
                        // and shows a toast.
                        FindPasswardActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLogdingDialog();
                                // Logs out of the chat client and clears the token stored in
                                // register, so a failed chat login leaves no saved session.
                                DemoHelper.getInstance().logout(false, null);
                                ShareTokenUtils.setCleanToken(FindPasswardActivity.this);
                                Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + "重新登录", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
    }




    /**
     * Sets the password using the token saved by register; with no stored token it neither shows a
     * dialog nor sends a request.
     */
    public void setpass(String pass) {
        String token = ShareTokenUtils.getToken(this);
        if (!TextUtils.isEmpty(token)) {
            showLogdingDialog("设置中,请稍后...");
            RequestService.Request req = RequestBuilderUtil.requestSetPass(token, pass);
            RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    // The dialog shown above is closed as soon as any response arrives, and a
                    // toast follows only for a non-"200" code or an empty body.
                    dismissLogdingDialog();
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            jsonObject1.getString("code");
                            if (!"200".equals(jsonObject1.getString("code"))) {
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
                    // Unlike the other requests, a network error here also shows a failure toast
                    // as well as logging.
                    dismissLogdingDialog();
                    showToast("请求失败");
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


    /**
     * Returns true only when the string has at least one digit, at least one letter, and only
     * ASCII letters and digits. Character.isLetter also accepts non-ASCII letters, so the regex is
     * what limits it to ASCII; for example "密码1a" finds both kinds but fails the regex, and an
     * empty string returns false.
     */
    public static boolean isLetterDigit(String str) {
        boolean isDigit = false;//定义一个boolean值，用来表示是否包含数字
        boolean isLetter = false;//定义一个boolean值，用来表示是否包含字母
        for (int i = 0; i < str.length(); i++) {   //循环遍历字符串
            if (Character.isDigit(str.charAt(i))) {     //用char包装类中的判断数字的方法判断每一个字符
                isDigit = true;
            } else if (Character.isLetter(str.charAt(i))) { //用char包装类中的判断字母的方法判断每一个字符
                isLetter = true;
            }
        }
        String regex = "^[a-zA-Z0-9]+$";
        boolean isRight = isDigit && isLetter && str.matches(regex);
        return isRight;
    }
}
