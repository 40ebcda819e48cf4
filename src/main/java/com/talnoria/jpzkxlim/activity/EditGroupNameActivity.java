/*
 * Edits a name tied to a user inside a group, and sends both ids with the request. lauch starts
 * the screen for a result using the caller's request code, and onCreate fills the input with
 * nametop and limits what can be typed. The header's right button passes the trimmed text to
 * searchFrind, which posts it with the stored token. On code "200" the screen broadcasts
 * "GroupDetails.OTHERNAME", updates the group cache, returns result code 212 with the new name and
 * finishes; code "502" runs the expired-login handling.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.cache.GroupCacheUtil;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.AppManager;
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

public class EditGroupNameActivity extends BaseActivity {
    private static final String TAG = "EditGroupNameActivity";
    private ClearEditText edit_xsearch = null;
    /**
     * groupId and userId must both be non-empty, or the save button does nothing.
     */
    private String groupId,userId,name,nametop;
    /**
     * num becomes the request code for startActivityForResult; on success the caller receives
     * result code 212 with a "name" extra.
     */
    public static void lauch(Activity activity , String groupId , String userId, String name ,int num,String nametop ){
        Intent intent = new Intent();
        intent.setClass(activity , EditGroupNameActivity.class);
        intent.putExtra("groupId" , groupId);
        intent.putExtra("userId" , userId);
        intent.putExtra("name" , name);
        intent.putExtra("nametop" , nametop);
        activity.startActivityForResult(intent ,num);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("groupId");
        userId = getIntent().getStringExtra("userId");
        name = getIntent().getStringExtra("name");
        nametop = getIntent().getStringExtra("nametop");
        setContentView(LayoutInflater.from(EditGroupNameActivity.this).
                inflate(R.layout.activity_modify_name, null,false));
        HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickRightListener() {
            @Override
            public void onRightTextClick() {
                // The text is trimmed, so input made only of spaces counts as empty and shows the
                // prompt toast.
                String name = edit_xsearch.getText().toString().trim();
                if(TextUtils.isEmpty(name)){
                    showToast("请填写内容");
                    return;
                }
                if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(userId)) {
                    searchFrind(name,groupId,userId);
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
            public void onClickSaveOrAdd(View v) {

            }
        });
        edit_xsearch = (ClearEditText) findViewById(R.id.edit_xsearch);
        edit_xsearch.setHint("请填写昵称");
        if(!TextUtils.isEmpty(nametop)){
            try {
                // The text is set before setFilters runs, so neither the emoji filter nor the
                // 16-character limit trims this prefilled value.
                edit_xsearch.setText(nametop);
                edit_xsearch.setSelection(edit_xsearch.getText().length()) ;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Filters run in array order: the emoji check first, then LengthFilter, which caps the
        // field at 16 characters.
        edit_xsearch.setFilters(new InputFilter[]{inputFilter,new InputFilter.LengthFilter(16)});
        AppManager.getAppManager().addActivityGroupid(this);
    }
    // Rejects emoji and symbol characters
    InputFilter inputFilter = new InputFilter() {
        Pattern pattern = Pattern.compile("[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]");
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher = pattern.matcher(source);
            if(matcher.find()){
                showToast("只能输入汉字,英文，数字");
                return "";
            }else {
                return null;
            }
        }
    };


    /**
     * Without a stored token, no request is sent, no dialog appears and the user gets no feedback.
     */
    private void searchFrind(final String name, final String groupid, final String userid) {
        String token = ShareTokenUtils.getToken(this);
        if(!TextUtils.isEmpty(token)){
            showLogdingDialog("修改中,请稍后");
            RequestService.Request req = RequestBuilderUtil.requestEditGroupName(token, groupid, name,userid);
            // Returning false from onCache means the network reply, not a cached one, decides the
            // outcome.
            RequestService.getInstance(this).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }
                @Override
                public void onSuccess(String result) {
                    dismissLogdingDialog();
                    LogUtils.e(TAG,result);
                    if(!TextUtils.isEmpty(result)){
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            // If the reply has no "code" key, a JSONException is thrown and
                            // caught; the dialog is already dismissed and no toast is shown.
                            if ("200".equals(jsonObject1.getString("code"))) {
                                // Success order: broadcast first, then the cache update, then the
                                // result is set, and finishing last delivers the result to the
                                // caller.
                                setQunName(EditGroupNameActivity.this);
                                GroupCacheUtil.I().editGroupName(groupid,userid,name);
                                Intent data = new Intent();
                                data.putExtra("name",name);
                                setResult(212,data);
                                finish();
                            } else if("502".equals(jsonObject1 .getString("code"))){
                                showToast(jsonObject1.getString("message"));
                                ToolsUtils.overdueLogin(mActivity);
                            }else{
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
                    // On a network error the dialog is closed and the message is logged, but the
                    // user sees no toast.
                    dismissLogdingDialog();
                    if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                        LogUtils.e(TAG, "异常 result:" +  ex.getMessage() );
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
     * Sends an implicit broadcast with only the action string and no extras; any exception is
     * swallowed, so the steps after it in onSuccess still run.
     */
    private void setQunName(Context context) {
        try {
            Intent intent = new Intent("GroupDetails.OTHERNAME");
            context.sendBroadcast(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
