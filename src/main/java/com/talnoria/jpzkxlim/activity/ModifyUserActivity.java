/*
 * Edits the remark name for one contact. The contact record arrives as a Serializable extra, its
 * trimmed name fills the field, and tapping the header's right text sends the trimmed input with
 * the stored token. Input passes a pattern filter and a 16-character limit. On a "200" response
 * the change is broadcast locally, written to the user and friend caches, and returned to the
 * caller with result code 23, while "502" hands off to the expired-login handling.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.chatuidemo.cache.UserWebBean;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.R;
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

/**
 * 修改备注
 */

public class ModifyUserActivity extends BaseActivity {
    private static final String TAG = "ModifyActivity";
    private ClearEditText edit_xsearch = null;
    private UserWebBean.DataBean dbBean = null;

    /**
     * Starts this screen for a result with request code 23; the extra key must match the one read
     * in onCreate.
     */
    public static void lauch(Activity context, UserWebBean.DataBean dbBean) {
        Intent intent = new Intent();
        intent.setClass(context, ModifyUserActivity.class);
        intent.putExtra("UserWebBean.DataBean", dbBean);
        context.startActivityForResult(intent, 23);
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_modify_name, null, false));
        dbBean = (UserWebBean.DataBean) getIntent().getSerializableExtra("UserWebBean.DataBean");
        edit_xsearch = (ClearEditText) findViewById(R.id.edit_xsearch);
        HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setTitle("修改备注");
        if (dbBean != null) {
            try {
                // The current name is shown trimmed, with the cursor placed at the
                // end. Any exception here, such as a null name, leaves the field empty.
                edit_xsearch.setText(dbBean.getUser_name().trim());
                edit_xsearch.setSelection(edit_xsearch.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickRightListener() {

            @Override public void onClickBack() {
                finish();
            }

            @Override public void onClickSearch() {

            }

            @Override public void onClickSaveOrAdd(View view) {

            }

            // Empty or whitespace-only input is refused with a toast; with no contact record the
            // tap does nothing.
            @Override public void onRightTextClick() {
                String edittext = edit_xsearch.getText().toString().trim();
                if (TextUtils.isEmpty(edittext)) {
                    showToast("请填写内容");
                } else {
                    if (dbBean != null) {
                        searchFrind(edittext, dbBean.getUser_id());
                    }
                }
            }
        });
        // Filters run in array order: the pattern filter first, then the length filter caps the
        // field at 16 characters.
        edit_xsearch.setFilters(
                new InputFilter[] { inputFilter, new InputFilter.LengthFilter(16) });
    }

    // 拦截 emoji 及符号字符的输入
    InputFilter inputFilter = new InputFilter() {
        Pattern pattern = Pattern.compile(
                "[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {
            // The matcher scans the whole source, not only start to end; one match rejects the
            // entire insertion (returning "" replaces it with nothing), while null keeps the input
            // as typed.
            Matcher matcher = pattern.matcher(source);
            if (matcher.find()) {
                showToast("只能输入汉字,英文，数字");
                return "";
            }
            return null;
        }
    };

    /**
     * Sends the new name for userid with the stored token; with an empty token nothing is sent and
     * no dialog appears.
     */
    private void searchFrind(final String name, String userid) {
        String token = ShareTokenUtils.getToken(this);
        if (!TextUtils.isEmpty(token)) {
            showLogdingDialog("修改中,请稍后");
            RequestService.Request req =
                    RequestBuilderUtil.requestEditFriendName(token, userid, name);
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
                            if ("200".equals(jsonObject1.getString("code"))) {
                                // The local broadcast goes out before the caches are written, all
                                // on the same success path.
                                LocalBroadcastManager.getInstance(ModifyUserActivity.this)
                                        .sendBroadcast(
                                                new Intent("action_contact_changed"));
                                // Both caches are keyed by the record's user id, which is the same
                                // value onRightTextClick passed in as userid.
                                UserCacheManager.saveLogin(dbBean.getUser_id(), name,
                                        dbBean.getPortrait());
                                FriendsCacheManager.editFriend(dbBean.getUser_id(), name);
                                Intent intent = new Intent();
                                intent.putExtra("name", name);
                                setResult(23, intent);
                                finish();
                            } else if ("502".equals(jsonObject1.getString("code"))) {
                                showToast(jsonObject1.getString("message"));
                                ToolsUtils.overdueLogin(mActivity);
                            } else {
                                showToast(jsonObject1.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON, or lacks a code, falls back to the
                            // generic failure toast.
                            e.printStackTrace();
                            showToast("请求失败");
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
        }
    }
}
