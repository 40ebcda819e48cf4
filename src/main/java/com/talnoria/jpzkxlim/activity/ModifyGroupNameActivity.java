/*
 * Edits the signed-in user's own nickname within one group. The launcher passes the group id and
 * the existing nickname, and onCreate reads the current user name from DemoHelper and prefills the
 * field. The header's right-text button posts the trimmed text with the group id through
 * RequestService. On a "200" code GusNCacheManager is updated for that group and user, and the
 * screen closes with result code 212, carrying "name" and "userid" extras. Other codes show the
 * server's message.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.GusNCacheManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.AppManager;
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

public class ModifyGroupNameActivity extends BaseActivity {
    private static final String TAG="ModifyGroupNameActivity";
    private ClearEditText edit_xsearch = null;
    /**
     * usernmae is the signed-in user from DemoHelper, and it keys both the cache update and the
     * "userid" result extra. name holds the nickname passed in the intent.
     */
    private String groupId="",usernmae="",name="";

    /**
     * num becomes the request code, but a successful save always answers with result code 212,
     * whatever num is.
     */
    public static void lauch(Activity context, String groupId, String name,int num) {
        Intent intent = new Intent();
        intent.setClass(context, ModifyGroupNameActivity.class);
        intent.putExtra("groupId",groupId);
        intent.putExtra("name",name);
        context.startActivityForResult(intent, num);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId=getIntent().getStringExtra("groupId");
        name=getIntent().getStringExtra("name");
        usernmae = DemoHelper.getInstance().getCurrentUsernName();
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_modify_name, null, false));
        final HeaderView headerView=(HeaderView) findViewById(R.id.header_view);
        headerView.setTitle("修改我的本群昵称");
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
                // This local name shadows the name field: the field keeps the launch value, and
                // only this trimmed text is sent.
                final String name=edit_xsearch.getText().toString().trim();
                if(TextUtils.isEmpty(name)){
                    showToast("请填写内容");
                }else{
                    searchFrind(name,groupId);
                }
            }
        });
        edit_xsearch=(ClearEditText) findViewById(R.id.edit_xsearch);
        edit_xsearch.setHint("请输入内容");
        if(!TextUtils.isEmpty(name)){
            try{
                // setFilters is called only further down, so this prefilled nickname passes
                // neither the character filter nor the 16-char limit.
                edit_xsearch.setText(name);
                edit_xsearch.setSelection(edit_xsearch.getText().length());
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        edit_xsearch.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(16)});
        AppManager.getAppManager().addActivityGroupid(this);
    }

    /**
     * Does nothing when no token is stored. Otherwise the dialog opened here is closed in
     * onSuccess or onError.
     */
    private void searchFrind(final String name, final String group_id){
        final String token= ShareTokenUtils.getToken(this);
        if(!TextUtils.isEmpty(token)){
            showLogdingDialog("修改中,请稍后");
            RequestService.Request req= RequestBuilderUtil.requestEditMyGroup(token,group_id,name);
            RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    dismissLogdingDialog();
                    LogUtils.e(TAG, result);
                    if(!TextUtils.isEmpty(result)){
                        try{
                            JSONObject jsonObject=new JSONObject(result);
                            if("200".equals(jsonObject.getString("code"))){
                                // The cache entry is keyed by both group id and user name, so only
                                // this user's nickname in this group changes.
                                GusNCacheManager.editGroupUSNName(group_id,usernmae,name);
                                Intent data=new Intent();
                                data.putExtra("name",name);
                                data.putExtra("userid",usernmae);
                                setResult(212,data);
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
                    // A network failure only dismisses the dialog and logs the message, with no
                    // toast.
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
            // The whole inserted source is searched, so one matching character rejects the entire
            // paste. Returning "" inserts nothing, and returning null keeps the input.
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
