/*
 * Runs the password login screen and the two-step login that follows it. If the chat SDK reports a
 * logged-in user and a token is stored, onCreate goes straight to MainXActivity and stops there.
 * Otherwise it sets up the views, asks for storage permission, checks for an app update without a
 * dialog, and measures the keyboard height on each layout pass. The login button validates the
 * input and calls register, which posts to the app server; on code 200 it saves the token and user
 * id and calls loginHuanxin. loginHuanxin logs into the chat server with the returned username and
 * password. On success it opens MainXActivity and closes the other login screens; on failure it
 * clears the stored token.
 */
package com.talnoria.jpzkxlim.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.MyApplication;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.LoginBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.AppManager;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.StatusBarUtil;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.vondear.rxtools.RxAppTool;
import com.vondear.rxtools.model.Banbeiinfo;
import com.xheng.country.Country;
import com.xheng.country.PickActivity;
import com.xheng.xoss.UpdateUtil;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class LoginXActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "LoginXActivity";

    /**
     * Request code for the storage permission request; onCreate may issue that request twice.
     */
    public static final int EXTERNAL_STORAGE_REQ_CODE = 10 ;
    private EditText et_login_mobile;
    private EditText et_login_code;

    /**
     * Set to true just before the chat login starts; the chat error callback does nothing while it
     * is false.
     */
    private boolean progressShow;
    /**
     * Set only when onCreate skips the login screen for an existing session.
     */
    private boolean autoLogin = false;

    private TextView tvCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = ShareTokenUtils.getToken(this);

        // Both a chat-SDK session and a stored token are needed to skip login. The return skips
        // setContentView, so none of the views below are created.
        if (DemoHelper.getInstance().isLoggedIn() && !TextUtils.isEmpty(token)){
            autoLogin = true;
            startActivity(new Intent(LoginXActivity.this, MainXActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        StatusBarUtil.setOneColumn(LoginXActivity.this);
        //如果没有读写存储卡的权限则请求权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)  != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_REQ_CODE);
        }
        // false means the update check shows no loading dialog.
        checkBanBei(false);

        et_login_mobile = (EditText) findViewById(R.id.et_login_mobile);
        et_login_code = (EditText) findViewById(R.id.et_login_code);

        // 使文字下面带有下划线
        TextView tvCheck = (TextView) findViewById(R.id.tvCheck);
        tvCheck.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvCheck.getPaint().setAntiAlias(true);

        tvCode = (TextView) findViewById(R.id.tv_login_codename);
        tvCode.setOnClickListener(this);
        // Limits the password field to ASCII letters and digits.
        setEtTextSize(et_login_code);
        findViewById(R.id.tv_login_type).setOnClickListener(this);
        findViewById(R.id.tv_lost_password).setOnClickListener(this);
        findViewById(R.id.btn_xlogin).setOnClickListener(this);

        HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public void onClickBack() {
                // If WeLoginActivity is already on the AppManager stack, finishing returns to it;
                // otherwise it is started and this screen stays open beneath it.
                boolean b = AppManager.getAppManager().isActivity(WeLoginActivity.class);
                if (b){
                    finish();
                }else {
                    startActivity(new Intent(LoginXActivity.this,WeLoginActivity.class));
                }
            }

            @Override
            public void onClickSearch() {

            }

            @Override
            public void onClickSaveOrAdd(View view) {

            }
        });
        if (DemoHelper.getInstance().getCurrentUsernName() != null) {
        }
        //若无取得权限，则申请读取权限
        if (ActivityCompat.checkSelfPermission(LoginXActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //请求权限
            ActivityCompat.requestPermissions(LoginXActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_REQ_CODE);
        }
        /**
         * 计算键盘高度并保存
         */
        final Context context = getApplicationContext();
        final LinearLayout parentLayout = (LinearLayout) findViewById(R.id.line_login_bg);
        final View myLayout = getWindow().getDecorView();
        // Runs on every global layout pass. The window's visible height is subtracted from the
        // root view height, and the status bar height is taken off. A result over 400 px counts as
        // an open keyboard and is saved after removing any visible navigation bar. Example: root
        // 2000, visible 1100, giving 900; status bar 60 leaves 840; navigation bar 120 stores 720.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int statusBarHeight;

            @Override
            public void onGlobalLayout() {
                try {
                    Rect r = new Rect();
                    parentLayout.getWindowVisibleDisplayFrame(r);
                    int screenHeight = myLayout.getRootView().getHeight();
                    int heightDiff = screenHeight - (r.bottom - r.top);
                    if (heightDiff > 100) {
                        statusBarHeight = 0;
                    }
                    Class<?> c;
                    // The status bar height is read by reflection from an internal dimension
                    // resource. Any failure lands in the catch below, and nothing is saved for
                    // that pass.
                    c = Class.forName("com.android.internal.R$dimen");
                    Object obj = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int x = Integer.parseInt(field.get(obj).toString());
                    statusBarHeight = context.getResources().getDimensionPixelSize(x);
                    int realKeyboardHeight = heightDiff - statusBarHeight;
                    // Smaller differences come from the system bars alone, not a keyboard, so they
                    // are ignored.
                    if (realKeyboardHeight > 400) {
                        int navbar = 0;
                        // 判断虚拟按键是否显示
                        if (ToolsUtils.hasNavBar(context)) {
                            navbar = ToolsUtils.getNavigationBarHeight(context);
                        }
                        ShareTokenUtils.setKeyboardHeight(context, realKeyboardHeight - navbar);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * 检查升级
     * isApp 是否是app启动,不是的话就不显示加载弹窗
     */
    private void checkBanBei(final boolean isApp){
        // The loading dialog is shown only when isApp is true; onCreate passes false.
        if (isApp){
            showLogdingDialog("");
        }
        RequestService.Request req = RequestBuilderUtil.requestApp();
        RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                dismissLogdingDialog();
                try {
                    LogUtils.e("LoginXActivity"+"升级",result);
                    if (!TextUtils.isEmpty(result)){
                        JSONObject jsonObject1 = new JSONObject(result);
                        // A missing "code" key throws, and the catch below ignores it.
                        if (jsonObject1.getString("code").equals("200")){
                            Gson gson = new Gson();
                            Banbeiinfo banbeiinfo = gson.fromJson(result, Banbeiinfo.class);
                            if (banbeiinfo!=null && banbeiinfo.getData()!=null){
                                int new_number = banbeiinfo.getData().getAndroid_code();
                                int old_number = RxAppTool.getAppVersionCode(mActivity);
                                // Both version codes must be positive, and the update flow starts
                                // only when the server's code is higher. For example, server 12
                                // and installed 11 pass the raw response to checkVersionApk; 11
                                // and 11 do nothing.
                                if (new_number>0 && old_number>0) {
                                    if (new_number > old_number) {
                                        UpdateUtil.checkVersionApk(mActivity,result,false);
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissLogdingDialog();
                if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                    LogUtils.e(TAG, "异常+升级result:" + ex.toString());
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
     * Attaches a watcher to the given field that removes disallowed characters as they are typed.
     */
    private void setEtTextSize(final EditText et){
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable charSequence) {
                // True when any character is outside A-Z, a-z and 0-9. The first such character
                // is then deleted. Example: typing "ab#" removes "#". The deletion fires this
                // listener again, which re-checks the new text.
                boolean isSpe = inputJudge(charSequence.toString());
                if (isSpe){
                    //获取特殊字符所在位置
                    Matcher matcher = Pattern.compile("[^A-Za-z0-9]").matcher(charSequence);
                    // find() succeeds here because inputJudge has just matched the same pattern on
                    // the same text; start() relies on that match.
                    matcher.find();
                    int index = matcher.start();
                    Editable editable = et.getText();
                    //删除该特殊字符
                    editable.delete(index, index + 1);
                    showToast("不能输入特殊符号");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (autoLogin) {
        }
    }

    @Override
    public void onClick(View view) {
        // Login sends nothing while the mobile/account or password field is empty; a toast
        // explains which one is missing.
        switch (view.getId()){
            case R.id.btn_xlogin:{
                final String mobile = et_login_mobile.getText().toString();
                final String code = et_login_code.getText().toString();
                if (TextUtils.isEmpty(mobile)){
                    showToast("请输入手机号或开心聊号");
                }else if (TextUtils.isEmpty(code)){
                    showToast("请填写密码");
                }else {
                    register(mobile,code);
                }
            }
                break;
            case R.id.tv_login_codename:{
                Intent intent = new Intent(getApplicationContext(), PickActivity.class);
                // Request code 111 is matched in onActivityResult to read the chosen country.
                startActivityForResult(intent, 111);
            }
                break;
            case R.id.tv_lost_password:
                startActivity(new Intent(LoginXActivity.this,FindPasswardActivity.class));
                break;
            case R.id.tv_login_type:
                startActivity(new Intent(LoginXActivity.this,LoginXMsgActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns the country as JSON in the "country" extra. A non-zero flag puts the
        // dialling code on tvCode, so code 86 shows "+86". Any parse failure or missing extra is
        // caught and leaves the text unchanged.
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                try {
                    final String json = data.getStringExtra("country");
                    final Country country = Country.fromJson(json);
                    if (country.flag != 0) {
                        tvCode.setText("+" + country.code);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the server login request. On a 200 response the dialog stays open until loginHuanxin
     * or its callbacks close it; every other path closes it here.
     */
    public void register(String mobile, String pass) {
        showLogdingDialog("请求中,请稍后...");
        RequestService.Request req = RequestBuilderUtil.requestNewLogin("1",mobile,pass);
        RequestService.getInstance(LoginXActivity.this).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                //判断登录状态码是否成功
                if(!TextUtils.isEmpty(result)){
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        if ("200".equals(jsonObject1.getString("code"))){
                            Gson gson = new Gson();
                            LoginBean loginBean = gson.fromJson(result,LoginBean.class);
                            if (loginBean!=null && loginBean.getData()!=null) {
                                // The token and user id are saved before the chat login; a later
                                // chat-login failure clears the token again.
                                ShareTokenUtils.putToken(LoginXActivity.this, loginBean.getData().getToken());
                                ShareTokenUtils.putUserId(LoginXActivity.this, loginBean.getData().getUsername());
                            }
                            // Called even when loginBean or its data is null; loginHuanxin then
                            // just closes the dialog.
                            loginHuanxin(loginBean);
                        }else {
                            dismissLogdingDialog();
                            showToast(jsonObject1.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissLogdingDialog();
                        showToast("请求失败");
                    }
                }else {
                    dismissLogdingDialog();
                    showToast("请求失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error closes the dialog and logs a non-empty message, with no toast.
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
     * The server response must carry a non-empty chat username and password. If either is missing,
     * the saved token is cleared, a toast is shown and no chat login is attempted.
     */
    private void loginHuanxin(final LoginBean loginBean) {

        if (loginBean==null || loginBean.getData()==null){
            dismissLogdingDialog();
        }else {
            final String currentNikname = loginBean.getData().getNickname();
            String currentUsername = loginBean.getData().getUsername();
            String currentPassword = loginBean.getData().getPassword();
            if (TextUtils.isEmpty(currentUsername)) {
                dismissLogdingDialog();
                ShareTokenUtils.setCleanToken(this);
                Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(currentPassword)) {
                dismissLogdingDialog();
                ShareTokenUtils.setCleanToken(this);
                Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
                return;
            }

            progressShow = true;
            // After logout，the DemoDB may still be accessed due to async callback, so the DemoDB will be re-opened again.
            // close it before login to make sure DemoDB not overlap
            DemoDBManager.getInstance().closeDB();

            // reset current user name before login
            DemoHelper.getInstance().setCurrentUserName(currentUsername);
            DemoHelper.getInstance().setCurrentNikeName(currentNikname);

            final long start = System.currentTimeMillis();
            // 调用sdk登陆方法登陆聊天服务器
            Log.d(TAG, "EMClient.getInstance().login");
            // Logs into the chat server with the credentials returned by the app server. Success
            // loads local groups and conversations, updates the push nickname, fetches the
            // profile, stores the avatar and replaces every login screen with MainXActivity.
            EMClient.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

                @Override
                public void onSuccess() {
                    Log.d(TAG, "login: onSuccess");
                    // ** manually load all local groups and conversation
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();

                    // update current user's display name for APNs
                    boolean updatenick = EMClient.getInstance().pushManager().updatePushNickname(MyApplication.currentUserNick.trim());
                    if (!updatenick) {
                        Log.e(TAG, "update current user nick fail");
                    }

                    // The dialog is dismissed only while this activity is not finishing and
                    // ismShowing reports it as shown.
                    if (!LoginXActivity.this.isFinishing() && ismShowing()) {
                        dismissLogdingDialog();
                    }
                    // get user's info (this should be get from App's server or 3rd party service)
                    DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
                    DemoHelper.getInstance().setCurentUserAvator(loginBean.getData().getPortrait());
                    AppManager.getAppManager().finishActivity(WeLoginActivity.class);
                    AppManager.getAppManager().finishActivity(LoginXMsgActivity.class);
                    Intent intent = new Intent(LoginXActivity.this,MainXActivity.class);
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
                    // The failure handling is posted to the UI thread because it closes the dialog
                    // and shows a toast.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            dismissLogdingDialog();
                            // A failed chat login logs the SDK out with false and clears the saved
                            // token, so the next launch does not skip the login screen.
                            DemoHelper.getInstance().logout(false, null);
                            ShareTokenUtils.setCleanToken(LoginXActivity.this);
                            Toast.makeText(getApplicationContext(), getString(R.string.Login_failed)+"重新登录", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }

    }

    /**
     * Returns true if any character is outside A-Z, a-z and 0-9: "abc123" gives false, "ab c"
     * gives true because of the space, and an empty string gives false.
     */
    public boolean inputJudge(String editText) {
        String speChat = "[^A-Za-z0-9]";
        Pattern pattern = Pattern.compile(speChat);
        Matcher matcher = pattern.matcher(editText);
        return matcher.find();
    }
}
