/*
 * Lets the user change the account's phone number in three network steps: request an SMS code for
 * the entered number, verify the code against the session id from that send, then submit the
 * number with the stored token. The send response is kept in sendSmsBean together with the number
 * it went to, and confirm refuses to go on until it exists and while the field still holds that
 * same number. A 60-second countdown is built once in onCreate and started only after a successful
 * send; it blocks the code button through the shared isSmS flag. The chosen dialing code (default
 * 86) decides whether the local format check runs, and success hands the new number back to the
 * caller with result code 233.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.SendSmsBean;
import com.talnoria.jpzkxlim.bean.UserBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.SmsCheckUtil;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.ClearEditText;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.xheng.country.Country;
import com.xheng.country.PickActivity;
import com.xheng.popup.EasyPopup;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 修改手机号
 */
public class ModifyMActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ModifyMActivity";
    private ClearEditText edit_xsearch = null;
    private UserBean.DbBean dbBean = null;
    private EditText et_login_code;
    private TextView tv_login_codename;
    private TextView tv_login_yzm = null;
    /**
     * Response of the last successful code request, tagged with the number it was sent to; it
     * stays null until then, and while null the confirm button stops at its first check.
     */
    private SendSmsBean sendSmsBean = null;
    /**
     * Dialing code sent with each code request; "86" turns on the local phone format check and any
     * other value skips it; the country picker result replaces it.
     */
    private String mobilecode = "86";

    /**
     * Starts this screen for a result with request code 233, passing the user record as a
     * Serializable extra under the same key onCreate reads back.
     */
    public static void lauch(Activity context, UserBean.DbBean dbBean) {
        Intent intent = new Intent();
        intent.setClass(context, ModifyMActivity.class);
        intent.putExtra("UserBean.DbBean", dbBean);
        context.startActivityForResult(intent, 233);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_modify_mobile_new, null, false));
        // The record may be null when the caller passed none; nothing later in this class reads
        // it.
        dbBean = (UserBean.DbBean) getIntent().getSerializableExtra("UserBean.DbBean");
        edit_xsearch = (ClearEditText) findViewById(R.id.edit_xsearch);

        et_login_code = (EditText) findViewById(R.id.et_login_code);
        tv_login_codename = (TextView) findViewById(R.id.tv_login_codename);
        findViewById(R.id.line_login_code).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        tv_login_yzm = (TextView) findViewById(R.id.tv_login_yzm);
        tv_login_yzm.setOnClickListener(this);
        findViewById(R.id.tv_login_yzm).setOnClickListener(this);
        HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override public void onClickBack() {
                finish();
            }

            @Override public void onClickSearch() {

            }

            @Override public void onClickSaveOrAdd(View view) {

            }
        });

        if (dbBean != null) {

        }

        // The countdown has to exist before any send can succeed, because the success path of
        // sendSms starts it without a null check.
        setCodeTime();
    }

    @Override
    protected void onDestroy() {
        // Stops a countdown still running so its ticks no longer write to the views after the
        // screen is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * False while the countdown runs; the code button checks it to refuse repeat requests, each
     * tick sets it false and myFinish sets it back to true.
     */
    private boolean isSmS = true;

    @Override public void onClick(View v) {
        switch (v.getId()) {
            // Opens the country picker; its result comes back in onActivityResult under request
            // code 111.
            case R.id.line_login_code:
                startActivityForResult(new Intent(getApplicationContext(), PickActivity.class), 111);
                break;
            case R.id.tv_login_yzm:
                if (!isSmS) {
                    showToast("请稍后点击");
                    return;
                }
                String namecode = edit_xsearch.getText().toString();
                if (!TextUtils.isEmpty(namecode)) {
                    // Only the default dialing code gets the ToolsUtils.isPhone check; with any
                    // other code, any non-empty text is sent as entered.
                    if ("86".equals(mobilecode)) {
                        if (ToolsUtils.isPhone(namecode)) {
                            sendSms(namecode);
                        } else {
                            showToast("您输入的手机号不正确，请重新输入");
                        }
                    } else {
                        sendSms(namecode);
                    }
                } else {
                    showToast("请输入手机号");
                }
                break;
            case R.id.btn_confirm:
                if (!EaseCommonUtils.isNetWorkConnected(this)) {
                    Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Checks run in order: network, code requested, number unchanged since sending,
                // code filled, number filled. Because the number is compared with the one stored
                // at send time, editing the field after sending forces a new code request.
                if (sendSmsBean == null) {
                    showToast("请先获取验证码");
                    return;
                }
                String mobile = edit_xsearch.getText().toString();
                String code = et_login_code.getText().toString();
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
                // The session id returned by the send step ties this verification to that SMS.
                verifySms(sendSmsBean.getData(), code, mobile);
                break;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result is used; a country whose flag is 0 leaves the name and
        // dialing code as they were, and any failure, such as missing data, is caught and printed.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            try {
                Country country = Country.fromJson(data.getStringExtra("country"));
                if (country.flag != 0) {
                    tv_login_codename.setText(country.name);
                    mobilecode = String.valueOf(country.code);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server to text a code to mobile with the current dialing code. On code "200" the
     * whole response is parsed into sendSmsBean, the number is attached and the countdown starts;
     * any other code shows the server's message.
     */
    public void sendSms(final String mobile) {
        showLogdingDialog("请求中,请稍后...");
        RequestService.Request req = RequestBuilderUtil.requestsendSms(mobile, mobilecode);
        RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
            @Override public boolean onCache(String s) {
                return false;
            }

            @Override public void onSuccess(String s) {
                dismissLogdingDialog();
                LogUtils.e(TAG, s);
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(s);
                        if (jsonObject1.getString("code").equals("200")) {
                            Gson gson = new Gson();
                            sendSmsBean = gson.fromJson(s, SendSmsBean.class);
                            // The number comes from the argument, not the field, so confirm can
                            // spot edits made after sending.
                            sendSmsBean.setMobile(mobile);
                            timeCount.start();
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

            // On a network failure the dialog is closed and the error is only logged.
            @Override public void onError(Throwable throwable, boolean b) {
                dismissLogdingDialog();
                if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
                    LogUtils.e(TAG, "异常 result:" + throwable.getMessage());
                }
            }

            @Override public void onCancelled(Callback.CancelledException e) {
                dismissLogdingDialog();
            }

            @Override public void onFinished() {

            }
        });
    }

    private SmsCheckUtil.TimeCount timeCount;

    // 60 秒倒计时，期间禁止再次获取验证码
    private void setCodeTime() {
        try {
            // 60000 ms in total with 1000 ms ticks; the label shows whole seconds left by integer
            // division, e.g. 59400 ms remaining is shown as "59".
            timeCount = new SmsCheckUtil.TimeCount(60000, 1000) {
                @Override public void myTick(long millisUntilFinished) {
                    try {
                        if (null != tv_login_yzm) {
                            // Every tick sets the flag and disables the view again, so the block
                            // holds for the whole count.
                            isSmS = false;
                            tv_login_yzm.setClickable(false);
                            tv_login_yzm.setText(
                                    millisUntilFinished / 1000 + "");
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                // When the count ends, the flag and the view's clickability are restored and the
                // label changes back to a retry prompt.
                @Override public void myFinish() {
                    try {
                        if (null != tv_login_yzm) {
                            isSmS = true;
                            tv_login_yzm.setText("重新获取验证码");
                            tv_login_yzm.setClickable(true);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            };
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private EasyPopup mAbovePop;

    /**
     * Sends the entered code with the session id; on "200" it moves on to the number update using
     * the number the code was sent to, otherwise it closes the dialog and shows the server's
     * message or a generic failure.
     */
    public void verifySms(String session_id, String code, final String mobile) {
        showLogdingDialog("请求中,请稍后...");
        RequestService.Request req = RequestBuilderUtil.requestVerifySms(session_id, code);
        RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
            @Override public boolean onCache(String s) {
                return false;
            }

            @Override public void onSuccess(String s) {
                LogUtils.e(TAG, s);
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(s);
                        if ("200".equals(jsonObject1.getString("code"))) {

                            // The dialog is not dismissed on this path; the update request that
                            // follows shows its own and closes it, or closes it when no token is
                            // stored.
                            searchFrind(mobile);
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

            @Override public void onError(Throwable throwable, boolean b) {
                dismissLogdingDialog();
                if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
                    LogUtils.e(TAG, "异常 result:" + throwable.getMessage());
                }
            }

            @Override public void onCancelled(Callback.CancelledException e) {
                dismissLogdingDialog();
            }

            @Override public void onFinished() {

            }
        });
    }

    /**
     * Sends the new number with the stored token. With an empty token no request is made and the
     * loading dialog is closed.
     */
    private void searchFrind(final String name) {
        // The token is read fresh from ShareTokenUtils at each call.
        String token = ShareTokenUtils.getToken(this);
        if (!TextUtils.isEmpty(token)) {
            showLogdingDialog("修改中,请稍后");
            RequestService.Request req = RequestBuilderUtil.requestUpMobile(token, name);
            RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
                @Override public boolean onCache(String s) {
                    return false;
                }

                @Override public void onSuccess(String s) {
                    dismissLogdingDialog();
                    LogUtils.e(TAG, s);
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(s);
                            // On "200" the new number goes back under "name" with result code 233,
                            // the same value lauch uses as its request code, and the screen
                            // closes; other codes only show the message.
                            if ("200".equals(jsonObject1.getString("code"))) {
                                Intent intent = new Intent();
                                intent.putExtra("name", name);
                                setResult(233, intent);
                                finish();
                            } else {
                                showToast(jsonObject1.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast("请求失败");
                    }
                }

                @Override public void onError(Throwable throwable, boolean b) {
                    dismissLogdingDialog();
                    if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
                        LogUtils.e(TAG, "异常 result:" + throwable.getMessage());
                    }
                }

                @Override public void onCancelled(Callback.CancelledException e) {

                }

                @Override public void onFinished() {

                }
            });
        } else {
            dismissLogdingDialog();
        }
    }
}
