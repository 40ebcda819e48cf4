package com.talnoria.jpzkxlim.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.TextUtils;

import com.talnoria.jpzkxlim.AppTestBase;
import com.talnoria.jpzkxlim.bean.LoginBean;

import org.json.JSONObject;
import org.junit.Test;

/** The app's request builders and RequestService against the backend stand-in. */
public class RequestServiceTest extends AppTestBase {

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
