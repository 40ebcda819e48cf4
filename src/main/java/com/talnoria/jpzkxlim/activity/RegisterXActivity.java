package com.talnoria.jpzkxlim.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.bean.LoginBean;
import com.talnoria.jpzkxlim.bean.SendSmsBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.SmsCheckUtil;
import com.talnoria.jpzkxlim.utils.ToolsUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Registration, started by LoginXMsgActivity.register(View) for result 0: mobile number, SMS code
 * (api/register/newSendSms, then api/register/verifySms), password and name
 * (api/register/registerLogin). On success the token and user id are stored as the login screens
 * do, the result is RESULT_OK and the screen closes, so the user signs in next.
 */
public class RegisterXActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RegisterXActivity";

    private EditText et_mobile;
    private EditText et_code;
    private EditText et_password;
    private EditText et_name;
    private Button btn_code;
    private Button btn_register;
    private SendSmsBean sendSmsBean;
    private SmsCheckUtil.TimeCount timeCount;
    private boolean canSend = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout body = PlainScreens.page(this, "注册");
        et_mobile = PlainScreens.add(body, PlainScreens.edit(this, "请输入手机号", InputType.TYPE_CLASS_PHONE));
        LinearLayout codeRow = new LinearLayout(this);
        codeRow.setOrientation(LinearLayout.HORIZONTAL);
        et_code = PlainScreens.edit(this, "请输入验证码", InputType.TYPE_CLASS_NUMBER);
        codeRow.addView(et_code, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        btn_code = PlainScreens.button(this, "获取验证码", this);
        codeRow.addView(btn_code);
        PlainScreens.add(body, codeRow);
        et_password = PlainScreens.add(body, PlainScreens.edit(this, "请设置密码(5-16位字母或数字)",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        et_name = PlainScreens.add(body, PlainScreens.edit(this, "请输入昵称", InputType.TYPE_CLASS_TEXT));
        btn_register = PlainScreens.add(body, PlainScreens.button(this, "注册", this));

        timeCount = new SmsCheckUtil.TimeCount(60000, 1000) {
            @Override
            public void myFinish() {
                canSend = true;
                btn_code.setText("重新获取");
            }

            @Override
            public void myTick(long millisUntilFinished) {
                canSend = false;
                btn_code.setText(String.valueOf(millisUntilFinished / 1000));
            }
        };
    }

    @Override
    public void onClick(View v) {
        String mobile = et_mobile.getText().toString().trim();
        if (v == btn_code) {
            if (!canSend) {
                showToast("请稍后点击");
            } else if (!ToolsUtils.isPhone(mobile)) {
                showToast("您输入的手机号不正确，请重新输入");
            } else {
                sendSms(mobile);
            }
        } else if (v == btn_register) {
            String code = et_code.getText().toString().trim();
            String password = et_password.getText().toString();
            String name = et_name.getText().toString().trim();
            if (sendSmsBean == null) {
                showToast("请先获取验证码");
            } else if (!mobile.equals(sendSmsBean.getMobile())) {
                showToast("手机号发生变更!");
            } else if (TextUtils.isEmpty(code)) {
                showToast("请填写验证码");
            } else if (!password.matches("[A-Za-z0-9]{5,16}")) {
                showToast("密码为5-16位字母或数字");
            } else if (TextUtils.isEmpty(name)) {
                showToast("请输入昵称");
            } else {
                verifyAndRegister(mobile, code, password, name);
            }
        }
    }

    private void sendSms(final String mobile) {
        showLogdingDialog("请求中,请稍后...");
        RequestService.getInstance(this).requestData(RequestBuilderUtil.requestsendSms(mobile, "86"), new Reply() {
            @Override
            void onOk(String result) {
                dismissLogdingDialog();
                sendSmsBean = new Gson().fromJson(result, SendSmsBean.class);
                sendSmsBean.setMobile(mobile);
                timeCount.start();
            }
        });
    }

    private void verifyAndRegister(final String mobile, String code, final String password, final String name) {
        showLogdingDialog("请求中,请稍后...");
        RequestService.getInstance(this).requestData(RequestBuilderUtil.requestVerifySms(sendSmsBean.getData(), code), new Reply() {
            @Override
            void onOk(String result) {
                register(mobile, password, name);
            }
        });
    }

    private void register(String mobile, String password, String name) {
        RequestService.getInstance(this).requestData(RequestBuilderUtil.requestRegisterNew(mobile, password, name), new Reply() {
            @Override
            void onOk(String result) {
                dismissLogdingDialog();
                LoginBean loginBean = new Gson().fromJson(result, LoginBean.class);
                if (loginBean != null && loginBean.getData() != null) {
                    ShareTokenUtils.putToken(RegisterXActivity.this, loginBean.getData().getToken());
                    ShareTokenUtils.putUserId(RegisterXActivity.this, loginBean.getData().getUsername());
                }
                showToast("注册成功，请登录");
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    /** A reply whose code is "200" goes to onOk; any other code or a failure is shown. */
    private abstract class Reply implements Callback.CacheCallback<String> {
        abstract void onOk(String result);

        @Override
        public boolean onCache(String s) {
            return false;
        }

        @Override
        public void onSuccess(String result) {
            LogUtils.e(TAG, result);
            try {
                JSONObject json = new JSONObject(result);
                if ("200".equals(json.optString("code"))) {
                    onOk(result);
                    return;
                }
                showToast(json.optString("message"));
            } catch (Exception e) {
                showToast("请求失败");
            }
            dismissLogdingDialog();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            dismissLogdingDialog();
            showToast("请求失败");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            dismissLogdingDialog();
        }

        @Override
        public void onFinished() {
        }
    }
}
