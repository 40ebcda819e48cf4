/*
 * Renames a group. The launcher passes the group id and the current name, and onCreate looks the
 * group up in the local EMClient group manager and prefills the field. The header's right-text
 * button posts the trimmed name through RequestService. On a "200" code the name is written to
 * UserCacheManager and GroupListManager, the group is re-fetched from the chat server, and the
 * screen closes with result code 23. When that fetch succeeds, a CMD message with action
 * "EMGroupInfoChange" is sent to the group on a ThreadTool worker.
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

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.cache.GroupListManager;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.AppManager;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ThreadTool;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.ClearEditText;
import com.talnoria.jpzkxlim.view.HeaderView;

import org.xutils.common.Callback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyGroupActivity extends BaseActivity{
    private static final String TAG="ModifyGroupActivity";
    private ClearEditText edit_xsearch = null;
    /**
     * Both come from the launch intent. groupname only seeds the text field, while groupId is used
     * for the cache update, the server re-fetch and the CMD message target.
     */
    private String groupId="",groupname="";
    /**
     * Looked up once in onCreate. If it is null, pressing the save button sends nothing and shows
     * nothing.
     */
    private EMGroup group = null;

    /**
     * Starts with request code 23. The result intent set on success carries no extras.
     */
    public static void lauch(Activity context, String groupId, String groupname) {
        Intent intent = new Intent();
        intent.setClass(context, ModifyGroupActivity.class);
        intent.putExtra("groupId",groupId);
        intent.putExtra("groupname",groupname);

        context.startActivityForResult(intent, 23);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId=getIntent().getStringExtra("groupId");
        groupname=getIntent().getStringExtra("groupname");

        // getGroup reads the client's local group data, so a group not present there yields null.
        group=EMClient.getInstance().groupManager().getGroup(groupId);

        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_modify_name, null, false));
        HeaderView headerView=(HeaderView) findViewById(R.id.header_view);
        headerView.setTitle("修改群名");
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
                // edit_xsearch is assigned after this listener is registered. That works because
                // this code runs only on a click, which comes after onCreate has finished.
                final String name=edit_xsearch.getText().toString().trim();

                if(TextUtils.isEmpty(name)){
                    showToast("请填写内容");
                }else{
                    if(group!=null){
                        searchFrind(name,group.getGroupId());
                    }
                }
            }
        });
        edit_xsearch=(ClearEditText) findViewById(R.id.edit_xsearch);
        edit_xsearch.setHint("请填写群昵称");
        if(!TextUtils.isEmpty(groupname)){
            try{
                // setFilters is called only further down, so this prefilled text passes neither
                // the character filter nor the 16-char limit and is shown in full.
                edit_xsearch.setText(groupname);
                // Puts the cursor after the prefilled text, so typing appends to it.
                edit_xsearch.setSelection(edit_xsearch.getText().length());
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        edit_xsearch.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(16)});
        AppManager.getAppManager().addActivityGroupid(this);
    }

    /**
     * The second parameter receives group.getGroupId(). That id is sent to requestGroupEdit and
     * saved to UserCacheManager. The last request argument is an empty string.
     */
    private void searchFrind(final String name, final String userid){
        final String token= ShareTokenUtils.getToken(this);
        if(!TextUtils.isEmpty(token)){
            showLogdingDialog("修改中,请稍后");
            RequestService.Request req= RequestBuilderUtil.requestGroupEdit(token,userid,name,"");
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
                                // Both local caches are updated before finishing: UserCacheManager
                                // with the id parameter, and GroupListManager with the groupId
                                // field.
                                UserCacheManager.saveGroup(userid, name);
                                GroupListManager.editGroupUSNName(groupId, name);
                                // The re-fetch is asynchronous and the screen finishes right after
                                // it, so mGroupEMValueCallBack may run after the activity has
                                // closed; that callback relies only on the groupId field.
                                EMClient.getInstance().groupManager().asyncGetGroupFromServer(groupId,mGroupEMValueCallBack);
                                Intent intent=new Intent();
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
                            showToast("请求失败");
                        }
                    }else{
                        showToast("请求失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A network failure only dismisses the dialog and logs the message; the user
                    // sees no toast.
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
            // The whole inserted source is searched, and one match drops the entire insertion
            // along with a toast. Returning null keeps the text as typed, and returning "" inserts
            // nothing.
            Matcher matcher = pattern.matcher(source);
            if (!matcher.find()) {
                return null;
            } else {
                showToast("只能输入汉字,英文，数字");
                return "";
            }
        }
    };

    /**
     * Receives the refreshed group from asyncGetGroupFromServer. Only a success leads to the CMD
     * message; errors are dropped with no feedback.
     */
    private EMValueCallBack<EMGroup> mGroupEMValueCallBack = new EMValueCallBack<EMGroup>() {
        @Override
        public void onSuccess(EMGroup group) {
            upDateGroupName(group.getGroupName());
        }

        @Override
        public void onError(int error, String errorMsg) {
        }
    };

    private void upDateGroupName(final  String groupname){
        // Sending runs on ThreadTool's executor rather than on the callback's thread, and any
        // exception while building or sending is caught and only printed.
        ThreadTool.I().executeSafe(new Runnable() {
            @Override
            public void run() {
                try{
                    // A CMD message carries only the action string "EMGroupInfoChange". It is
                    // addressed to groupId as a group chat, so it goes into that group's
                    // conversation.
                    EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                    EMCmdMessageBody cmdBody = new EMCmdMessageBody("EMGroupInfoChange");
                    cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
                    cmdMsg.setTo(groupId);
                    cmdMsg.addBody(cmdBody);
                    EMClient.getInstance().chatManager().sendMessage(cmdMsg);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
