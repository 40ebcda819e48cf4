/*
 * Lets the user type a new display name for another user and returns it to the screen that opened
 * it. lauch starts this screen for a result and passes the current name, a user id and a mode
 * string. onCreate prefills an input that is guarded by an emoji filter and a 16-character limit.
 * The header's right text either returns the text at once or saves it through initChangeName,
 * which refreshes the user and friend caches before returning it.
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
import android.widget.ImageView;

import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.easeui.domain.EaseUser;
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
 * 功能描述:用户修改名称
 */

public class UserDetaSetActivity extends BaseActivity {
    private static final String TAG = "UserDetaSetActivity";
    private ClearEditText edit_xsearch = null;
    private ImageView iv_xsearch_clear = null;
    /**
     * Starts as the name passed in and prefills the field. It is replaced by the trimmed text just
     * before initChangeName reads it for the request, the caches and the result.
     */
    private String name = "";
    /**
     * Sent to the server as the user whose name changes, and used after a successful save to look
     * up that user's cached info.
     */
    private String userId = "";
    private String from;

    /**
     * 启动页面的静态方法
     * @param activity
     * @param name
     */
    public static void lauch(Activity activity, String name,String userId, String from) {
        Intent intent = new Intent();
        intent.setClass(activity, UserDetaSetActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("userId", userId);
        intent.putExtra("from", from);
        // Request code 23 is the same value both exit paths use as the result code. A caller that
        // only accepts results whose two codes match, as UserDetaXActivity does, therefore accepts
        // the name returned here.
        activity.startActivityForResult(intent, 23);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = getIntent().getStringExtra("name");
        userId = getIntent().getStringExtra("userId");
        from = getIntent().getStringExtra("from");

        View view = LayoutInflater.from(this).inflate(R.layout.activity_modify_name, null, false);
        setContentView(view);

        final HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setTitle("设置备注");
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
                // The text is trimmed, so input made only of spaces counts as empty and is refused
                // with a toast.
                String name = edit_xsearch.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast("请填写内容");
                } else {
                    showLogdingDialog("正在修改..");
                    // With from "1" no request is sent and the typed text is only handed back. Any
                    // other value, including null, saves the name on the server and hands it back
                    // only on success.
                    if (from ==null || !from.equals("1")) {
                        // the request sends the field, so it must hold the new name
                        UserDetaSetActivity.this.name = name;
                        initChangeName();
                    } else {
                        // With from "1" the typed name is handed back at once; otherwise the
                        // screen closes only after the server accepts the name.
                        finish(name);
                    }
                }
            }

        });

        edit_xsearch = (ClearEditText) findViewById(R.id.edit_xsearch);
        edit_xsearch.setHint("设置备注");
        if (name != null) {
            try {
                edit_xsearch.setText(name);
                edit_xsearch.setSelection(edit_xsearch.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The filters are installed after the prefill, so a passed-in name is shown as is, even if
        // it is longer than 16 characters or holds blocked characters. They run in array order,
        // the emoji filter first and then the cap of 16 chars.
        edit_xsearch.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(16)});
    }

    /**
     * 修改用户名称
     */
    private void initChangeName() {
        // The request sends the token, userId and the name field. On code "200" it updates the
        // caches and closes with the result. On "502" it shows the server message and runs the
        // expired-login handling. Any other code, or an empty or unparsable body, only shows a
        // toast and leaves the screen open for another try.
        String token = ShareTokenUtils.getToken(UserDetaSetActivity.this);
        RequestService.Request req = RequestBuilderUtil.requestEditFriendName(token, userId, name);
        RequestService.getInstance(UserDetaSetActivity.this).requestData(req, new Callback.CacheCallback<String>() {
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
                        if ("200".equals(jsonObject1.getString("code"))) {
                            // The user is looked up by userId. Its username and avatar are written
                            // with the new name into the login cache, and that username's friend
                            // cache entry is renamed.
                            EaseUser easeUser = DemoHelper.getInstance().getUserInfo(userId);
                            UserCacheManager.saveLogin(easeUser.getUsername(), name, easeUser.getAvatar());
                            FriendsCacheManager.editFriend(easeUser.getUsername(), name);

                            Intent intent = new Intent();
                            intent.putExtra("name", name);
                            UserDetaSetActivity.this.setResult(23, intent);
                            finish();
                        } else if ("502".equals(jsonObject1.getString("code"))) {
                            showToast(jsonObject1.getString("message"));
                            ToolsUtils.overdueLogin(mActivity);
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
                // A network failure only dismisses the dialog and logs; no toast is shown and the
                // screen stays open.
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

    /**
     * 过滤表情和特殊字符
     */
    InputFilter inputFilter = new InputFilter() {
        // 正则表达式
        Pattern pattern = Pattern.compile("[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The whole source is scanned, not just start to end. If any character matches,
            // returning "" drops the entire insertion, so pasting text with one blocked character
            // inserts nothing. Returning null keeps the input unchanged.
            Matcher matcher = pattern.matcher(source);
            if (matcher.find()) {
                showToast("只能输入汉字,英文，数字");
                return "";
            }
            return null;
        }
    };

    /**
     * Used by the from "1" path: it returns the given text under "name" with result code 23
     * without any server call, then closes through super.finish().
     */
    public void finish(String name) {
        Intent intent = new Intent();
        intent.putExtra("name", name);
        setResult(23, intent);
        super.finish();
    }

}
