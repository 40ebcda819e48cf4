/*
 * Lets the user change their own display name. The launcher passes the current user record, and
 * the screen shows that record's name as the hint. The header's right-text button sends the
 * trimmed input to the server through RequestService. Typed text passes the character filter first
 * and is then cut to 16 characters. On a "200" code the new name is saved to UserCacheManager with
 * the record's id and portrait, returned to the caller under "name" with result code 23, and the
 * screen closes; other codes show the server's message.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.UserBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.ClearEditText;
import com.talnoria.jpzkxlim.view.HeaderView;

import org.xutils.common.Callback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG="ModifyActivity";
    private ClearEditText edit_xsearch = null;
    /**
     * Holds the record passed by lauch. onCreate reads its user name for the hint, and a
     * successful save reuses its user id and portrait, so only the name changes in the cache.
     */
    private UserBean.DbBean dbBean = null;

    /**
     * Starts the screen with request code 23 and passes the record as a Serializable extra under
     * the same key that onCreate reads back.
     */
    public static void lauch(Activity context, UserBean.DbBean dbBean) {
        Intent intent = new Intent();
        intent.setClass(context, ModifyActivity.class);
        intent.putExtra("UserBean.DbBean",dbBean);
        context.startActivityForResult(intent, 23);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_modify_name, null, false));
        dbBean=(UserBean.DbBean)getIntent().getSerializableExtra("UserBean.DbBean");
        edit_xsearch=(ClearEditText) findViewById(R.id.edit_xsearch);
        edit_xsearch.setHint(dbBean.getUser_name());
        // Filters run in array order: the character filter goes first, then LengthFilter(16) trims
        // what remains, so the field never holds more than 16 chars.
        edit_xsearch.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(16)});
        edit_xsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>16){
                    showToast("昵称长度不可以超过16个字符");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        HeaderView headerView=(HeaderView) findViewById(R.id.header_view);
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
                // Trimming means input made only of spaces counts as empty, so it opens the alert
                // dialog instead of sending a request.
                final String name=edit_xsearch.getText().toString().trim();
                if(TextUtils.isEmpty(name)){
                    new EaseAlertDialog(ModifyActivity.this, R.string.Please_enter_a_username).show();
                }else{
                    searchFrind(name);
                }
            }
        });
        if(dbBean!=null){
        }

    }

    /**
     * Closes the screen for a view with id left_layout and ignores every other id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
        }
    }

    /**
     * Sends the rename request. If no token is stored, nothing is sent and no message is shown.
     * The loading dialog opened here is dismissed in onSuccess and in onError.
     */
    private void searchFrind(final String name){
        final String token= ShareTokenUtils.getToken(this);
        if(!TextUtils.isEmpty(token)){
            showLogdingDialog("修改中,请稍后");
            RequestService.Request req= RequestBuilderUtil.requestUpName(token,name);
            RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    // Returning false tells xUtils not to settle on a cached result and to go on
                    // with the network request.
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    dismissLogdingDialog();
                    LogUtils.e(TAG, result);
                    if(!TextUtils.isEmpty(result)){
                        try{
                            JSONObject jsonObject=new JSONObject(result);
                            // The code is compared as a string. A response that isn't JSON, or has
                            // no code key, throws JSONException, which is only printed, so no
                            // toast appears and the screen stays open.
                            if("200".equals(jsonObject.getString("code"))){
                                UserCacheManager.saveLogin(dbBean.getUser_id(),name,dbBean.getPortrait());
                                Intent intent=new Intent();
                                intent.putExtra("name",name);
                                // Result code 23 matches the request code used by lauch, and the
                                // intent carries the new name back to the caller.
                                setResult(23,intent);
                                finish();
                            }else if("502".equals(jsonObject.getString("code"))){
                                showToast(jsonObject.getString("message"));
                                ToolsUtils.overdueLogin(mActivity);
                            }else{
                                showToast(jsonObject.getString("message"));
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }else{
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

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    // 正则表达式，规定不可以输入的字符
    InputFilter inputFilter = new InputFilter() {
        // Matches any character in the listed ranges: two surrogate-pair ranges and one range
        // below the surrogates.
        Pattern pattern = Pattern
                .compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The whole inserted source is searched, and any match drops the entire insertion. For
            // example, pasting "ab" together with one matching character leaves the field
            // unchanged. Returning null keeps the text as typed, and returning "" inserts nothing.
            Matcher matcher = pattern.matcher(source);
            if (!matcher.find()) {
                return null;
            } else {
                showToast("只能输入汉字,英文，数字");
                return "";
            }
        }
    };
}
