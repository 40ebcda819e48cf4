package com.hyphenate.chatuidemo.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.talnoria.jpzkxlim.ApiConstValue;
import com.talnoria.jpzkxlim.activity.PlainScreens;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.service.RequestService;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Service check (LoginXMsgActivity.serviceCheck): whether the backend at ApiConstValue.BASE_URL
 * answers api/common/time, and whether the chat service is connected.
 */
public class ServiceCheckActivity extends BaseActivity {

    private TextView tv_backend;
    private TextView tv_chat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout body = PlainScreens.page(this, "服务检测");
        PlainScreens.add(body, PlainScreens.text(this, "服务器地址: " + ApiConstValue.BASE_URL, 14));
        tv_backend = PlainScreens.add(body, PlainScreens.text(this, "", 15));
        tv_chat = PlainScreens.add(body, PlainScreens.text(this, "", 15));
        PlainScreens.add(body, PlainScreens.button(this, "重新检测", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        }));
        check();
    }

    private void check() {
        String user = EMClient.getInstance().getCurrentUser();
        tv_chat.setText("聊天服务: " + (EMClient.getInstance().isConnected() ? "已连接" : "未连接")
                + (TextUtils.isEmpty(user) ? "" : " (" + user + ")"));
        tv_backend.setText("后台服务: 检测中...");
        RequestService.getInstance(this).requestData(RequestBuilderUtil.requestServiceTime(), new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if ("200".equals(json.optString("code"))) {
                        tv_backend.setText("后台服务: 正常 (服务器时间 " + json.optString("data") + ")");
                        return;
                    }
                    tv_backend.setText("后台服务: 异常 (" + json.optString("code") + " " + json.optString("message") + ")");
                } catch (Exception e) {
                    tv_backend.setText("后台服务: 异常 (无法解析的回复)");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                tv_backend.setText("后台服务: 无法连接" + (ex == null || ex.getMessage() == null ? "" : " (" + ex.getMessage() + ")"));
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
