package com.talnoria.jpzkxlim.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talnoria.jpzkxlim.ApiConstValue;
import com.talnoria.jpzkxlim.MyApplication;
import com.talnoria.jpzkxlim.bean.LoginBean;
import com.talnoria.jpzkxlim.bean.SendSmsBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.common.Callback;

import backend.BackendServer;

/** The app's request builders and RequestService against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestServiceTest {

    @Before
    public void startBackend() {
        BackendServer.reset();
        ApiConstValue.useLocalPort(BackendServer.start(0));
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /** Sends a request the way the screens do and waits on the main looper for the answer. */
    public static JSONObject send(RequestService.Request req) throws Exception {
        final String[] body = new String[1];
        RequestService.getInstance(MyApplication.getContext()).requestData(req, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                body[0] = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                body[0] = "{\"code\":\"error\",\"message\":\"" + ex + "\"}";
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (body[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return new JSONObject(body[0]);
    }

    /** Signs a mobile number in by SMS code and returns the login reply. */
    public static LoginBean smsLogin(String mobile) throws Exception {
        JSONObject sent = send(RequestBuilderUtil.requestsendSms(mobile, "86"));
        SendSmsBean sms = new Gson().fromJson(sent.toString(), SendSmsBean.class);
        JSONObject verified = send(RequestBuilderUtil.requestVerifySms(sms.getData(), BackendServer.lastSmsCode(mobile)));
        assertEquals("200", verified.getString("code"));
        JSONObject login = send(RequestBuilderUtil.requestNewLogin("2", mobile, ""));
        assertEquals("200", login.getString("code"));
        return new Gson().fromJson(login.toString(), LoginBean.class);
    }

    @Test
    public void smsLoginYieldsTokenAndChatAccount() throws Exception {
        LoginBean login = smsLogin("13800000001");
        assertFalse(TextUtils.isEmpty(login.getData().getToken()));
        assertFalse(TextUtils.isEmpty(login.getData().getUsername()));
        assertFalse(TextUtils.isEmpty(login.getData().getPassword()));

        JSONObject user = send(RequestBuilderUtil.requestUserInfo(login.getData().getToken()));
        assertEquals("200", user.getString("code"));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        LoginBean login = smsLogin("13800000002");
        assertEquals("200", send(RequestBuilderUtil.requestSetPass(login.getData().getToken(), "abc123")).getString("code"));

        JSONObject refused = send(RequestBuilderUtil.requestNewLogin("1", "13800000002", "wrong1"));
        assertEquals("500", refused.getString("code"));
        assertEquals("账号或密码错误", refused.getString("message"));
        assertEquals("200", send(RequestBuilderUtil.requestNewLogin("1", "13800000002", "abc123")).getString("code"));
    }

    @Test
    public void unknownTokenIsAnswered502() throws Exception {
        assertEquals("502", send(RequestBuilderUtil.requestUserInfo("no-such-token")).getString("code"));
    }
}
