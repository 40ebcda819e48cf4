/*
 * Lets a user set a new password, entered twice, for the account passed in the launch intent.
 * onCreate shows that account's number, wires the header's right text to a chain of checks, and
 * attaches watchers that resize the font and strip any character other than an ASCII letter or
 * digit as it is typed. When every check passes, setpass sends the password with the saved login
 * token and the response code decides whether the screen closes, a fresh login is forced, or an
 * error toast is shown.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.UserBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.ClearEditText;
import com.talnoria.jpzkxlim.view.HeaderView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ResetXActivity extends BaseActivity {
    private static final String TAG="ResetXActivity";
    private TextView et_reset_num;
    private ClearEditText et_reset_newpass;
    private ClearEditText et_reset_newpasstwo;
    /**
     * Account passed in by lauch; null if the screen was started without the "UserBean.DbBean"
     * extra.
     */
    private UserBean.DbBean dbBean=null;

    public static void lauch(Activity context, UserBean.DbBean info){
    Intent intent=new Intent();
        intent.setClass(context,ResetXActivity.class);
        intent.putExtra("UserBean.DbBean",info);
        context.startActivity(intent);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbBean=(UserBean.DbBean)getIntent().getSerializableExtra("UserBean.DbBean");
        View view= LayoutInflater.from(this).inflate(R.layout.activity_xreset_new,null,false);
        setContentView(view);
        et_reset_num=(TextView)findViewById(R.id.et_reset_num);
        et_reset_newpass=(ClearEditText)findViewById(R.id.et_reset_newpass);
        et_reset_newpasstwo=(ClearEditText)findViewById(R.id.et_reset_newpasstwo);
        // When the bean is missing or has no id card value, the field keeps whatever text the
        // layout gives it.
        if(dbBean!=null&&!TextUtils.isEmpty(dbBean.getId_card())) {
            et_reset_num.setText("开心聊号:" + dbBean.getId_card());
        }
        HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickRightListener() {
            @Override
            public void onRightTextClick() {

                String pass=et_reset_newpass.getText().toString();
                String passtwo=et_reset_newpasstwo.getText().toString();
                // The checks run in order and stop at the first failure, so only one toast
                // appears: "abc1" fails on length and "12345" fails only at the letter-and-digit
                // test.
                if(TextUtils.isEmpty(pass)){
                    showToast("请填写密码");
                }else if(TextUtils.isEmpty(passtwo)){
                    showToast("再次填写确认");
                }else if(!pass.equals(passtwo)){
                    showToast("两次填写密码不一致");
                }else if(pass.length()<5){
                    showToast("密码长度不可以低于5位");
                }else if(!isLetterDigit(pass)){
                    showToast("密码必须是5-16位数字、字母组合");
                }else{
                    // At this point both fields hold equal text, so sending the second one sends
                    // the same password.
                    setpass(passtwo);
                }
            }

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
        // Both password fields get the same watcher, so each is resized and filtered on its own.
        setEditTextSize(et_reset_newpass);
        setEditTextSize(et_reset_newpasstwo);
    }

    /**
     * Besides resizing, this rejects input. When the text holds any character that is not an ASCII
     * letter or digit, the first such character is deleted and a toast is shown. That deletion
     * changes the text again, so this callback runs once more.
     */
    private void setEditTextSize(final ClearEditText et){
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The hint-sized 13sp font is used only while the field is empty; any text
                // switches it to 16sp.
                if(s.length()==0){
                    et.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
                }else{
                    et.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For "ab#c", "#" is found at index 2 and deleted, leaving "abc"; that edit fires
                // the watcher again, which finds nothing more to remove.
                boolean b=inputJudge(s.toString());
                if(b){
                    Matcher matcher = Pattern.compile("[^A-Za-z0-9]").matcher(s);
                    matcher.find();
                    int index = matcher.start();
                    Editable editable = et.getText();
                    editable.delete(index, index + 1);
                    showToast("不能输入特殊符号");
                }
            }
        });
    }


    public void setpass(final String pass){
        // With no saved token nothing is sent and no message is shown.
        String token= ShareTokenUtils.getToken(this);
        if(!TextUtils.isEmpty(token)){
            showLogdingDialog("设置中,请稍后...");
            RequestService.Request req= RequestBuilderUtil.requestSetPass(token,pass);
            RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String s) {
                    return false;
                }

                // Every non-200 code reads the "message" key. An empty body or a JSONException shows
                // a failure toast.
                @Override
                public void onSuccess(String result) {
                 dismissLogdingDialog();
                    LogUtils.e(TAG,result);
                    if(!TextUtils.isEmpty(result)){
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            String code = jsonObject.getString("code");
                            // Only the string "200" counts as success; the screen then closes.
                            if("200".equals(jsonObject.getString("code"))){
                                showToast("设置成功");
                                finish();
                            }else if("502".equals(jsonObject.getString("code"))){
                                showToast(jsonObject.getString("message"));
                                ToolsUtils.overdueLogin(mActivity);
                            }else{
                                showToast(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("请求失败");
                        }
                    }else{
                        showToast("请求失败");
                    }
                }

                // Logs the error and tells the user the request failed.
                @Override
                public void onError(Throwable throwable, boolean b) {
                  dismissLogdingDialog();
                    showToast("请求失败");
                    if(throwable!=null&&!TextUtils.isEmpty(throwable.getMessage())) {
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
     * True when the text holds at least one character outside A–Z, a–z and 0–9; an empty string
     * gives false.
     */
    public  boolean inputJudge(String editText){
        String speChat = "[^A-Za-z0-9]";
        Pattern pattern = Pattern.compile(speChat);
        Matcher matcher = pattern.matcher(editText);
        return matcher.find();
    }

    /**
     * Needs at least one digit, at least one letter, and nothing but ASCII letters and digits:
     * "abc12" passes, "12345" fails, and an empty string fails because neither flag is set.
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
        // Character.isLetter also accepts non-ASCII letters, so this pattern is what rejects them;
        // "ab1é" sets both flags but fails here.
        String regex = "^[a-zA-Z0-9]+$";
        boolean isRight = isDigit && isLetter && str.matches(regex);
        return isRight;
    }
}
