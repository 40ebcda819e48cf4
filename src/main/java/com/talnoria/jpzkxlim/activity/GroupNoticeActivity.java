/*
 * Shows a group's notice and lets a manager publish a new one. onCreate reads the group id and the
 * manager flag from the launching intent, makes the text field read-only and hides the header's
 * right title for non-managers, then starts two requests: updata fills the field with the current
 * notice, and updateList fetches the group details. Publishing goes through editdata, which closes
 * the page once the server answers with code "200". Every request needs a stored token; with an
 * empty token, nothing is sent and nothing is shown.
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

import com.google.gson.Gson;
import com.hyphenate.chatuidemo.cache.GroupWebBean;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;
import com.talnoria.jpzkxlim.utils.AppManager;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.view.HeaderView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 群公告
 */
public class GroupNoticeActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "GroupNoticeActivity";
    private String groupId = "";
    private HeaderView header_view;
    /**
     * Set only from the intent extra "manager", which defaults to false. It decides whether the
     * notice field is editable.
     */
    private boolean manager;//true 管理员显示

    /**
     * 开启该页面
     *
     * @param context
     */
    public static void lauch(Activity context, String groupId, int num, boolean manager) {
        Intent intent = new Intent();
        intent.setClass(context, GroupNoticeActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("manager", manager);
        context.startActivityForResult(intent, num);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("groupId");
        manager = getIntent().getBooleanExtra("manager", false);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_groupnotice, null, false);
        setContentView(view);
        header_view = (HeaderView) findViewById(R.id.header_view);
        header_view.setTitle("群公告");
        edit_groupnotice = (EditText) findViewById(R.id.edit_groupnotice);
        // For non-managers, the null key listener blocks typing and the right title is hidden.
        // This leaves them with no visible way to reach editdata from the header.
        if (manager) {
            edit_groupnotice.setHint("请输入群公告");
        } else {
            edit_groupnotice.setHint("");
            edit_groupnotice.setKeyListener(null);
            header_view.setRightTitleVisible(false);
        }
        // Both requests run at once and use the same groupId. Only updata shows the loading
        // dialog.
        updata(groupId);
        updateList(groupId);
        initClick();
        AppManager.getAppManager().addActivityGroupid(this);
    }

    /**
     * Declared after onCreate but assigned there before any use. The request callbacks read it
     * when they write or read the notice text.
     */
    private EditText edit_groupnotice = null;

    private void initClick() {
        header_view.setOnButtonClickListener(new HeaderView.OnButtonClickRightListener() {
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

            // The header's right text acts as the publish button. An empty field is ignored, so an
            // empty notice is never sent.
            @Override
            public void onRightTextClick() {
                String msg = edit_groupnotice.getText().toString();
                if (!TextUtils.isEmpty(msg)) {
                    editdata(groupId, msg);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles the same two actions as the header callbacks, keyed by view id. The back layout
        // closes the page, and the right layout publishes non-empty text.
        switch (v.getId()) {
            case R.id.left_layout://返回
                finish();
                break;
            case R.id.right_layout://发布
                String msg = edit_groupnotice.getText().toString();
                if (!TextUtils.isEmpty(msg)) {
                    editdata(groupId, msg);
                }
                break;
        }
    }

    /**
     * userid is the group id passed from onCreate. The loading dialog opened here is dismissed in
     * both onSuccess and onError.
     */
    private void updata(final String userid) {
        String token = ShareTokenUtils.getToken(this);
        if (!TextUtils.isEmpty(token)) {
            showLogdingDialog("加载中,请稍后");
            RequestService.Request req = RequestBuilderUtil.requestGetNotice(token, userid);
            RequestService.getInstance(GroupNoticeActivity.this).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    // In an xUtils CacheCallback, returning false means a cached reply is not used
                    // in place of the network reply.
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    dismissLogdingDialog();
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            // The code is compared as text, so only an exact "200" counts as
                            // success. Any other value falls through to the branches below.
                            if ("200".equals(jsonObject1.getString("code"))) {
                                String msg = jsonObject1.getString("notice");
                                try {
                                    // An empty notice leaves the field blank so the hint shows. A
                                    // non-empty one is written in and the cursor is moved to its
                                    // end.
                                    if (!TextUtils.isEmpty(msg)) {
                                        edit_groupnotice.setText(msg);
                                        edit_groupnotice.setSelection(edit_groupnotice.getText().length());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ("502".equals(jsonObject1.getString("code"))) {
                                showToast(jsonObject1.getString("message"));
                                ToolsUtils.overdueLogin(mActivity);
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

    /**
     * name is the notice text from the field and userid is the group id. The server's "code"
     * decides between closing the page and showing its message.
     */
    private void editdata(final String userid, String name) {
        String token = ShareTokenUtils.getToken(this);
        if (!TextUtils.isEmpty(token)) {
            showLogdingDialog("修改中,请稍后");
            RequestService.Request req = RequestBuilderUtil.requestEditNotice(token, userid, name);
            RequestService.getInstance(GroupNoticeActivity.this).requestData(req, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    dismissLogdingDialog();
                    LogUtils.e(TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            // On success, the page shows a toast and finishes. No result Intent is
                            // set here before finish.
                            if ("200".equals(jsonObject1.getString("code"))) {
                                showToast("发布成功");
                                finish();
                            } else {
                                showToast(jsonObject1.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("请求失败");
                        }
                    } else {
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

    /**
     * Needs both a token and a non-empty group id, and returns silently without either. No loading
     * dialog is opened by this method.
     */
    public void updateList(String user_id) {
        String token = ShareTokenUtils.getToken(mActivity);
        if (!TextUtils.isEmpty(token)) {
            if (TextUtils.isEmpty(user_id)) {
                return;
            }
            RequestService.Request req = RequestBuilderUtil.requestGroupDetail(token, user_id);
            RequestService.getInstance(mActivity).requestData(req, new Callback.CacheCallback<String>() {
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
                            // On "200", the whole reply is mapped by Gson onto GroupWebBean. The
                            // admin and manager flags are read from its data.
                            if ("200".equals(jsonObject1.getString("code"))) {
                                Gson gson = new Gson();
                                GroupWebBean loginBean = gson.fromJson(result, GroupWebBean.class);
                                if (loginBean != null && loginBean.getData() != null) {
                                    if (!loginBean.getData().getIsadmin() && loginBean.getData().getIsmanager()) {

                                    }
                                }
                            } else {
                                showToast(jsonObject1.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty reply also dismisses the loading dialog, which updata may still
                        // be showing at that point.
                        dismissLogdingDialog();
                        showToast("请求失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Errors are only logged. No toast is shown and no dialog is touched.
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
}
