package com.talnoria.jpzkxlim.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.hyphenate.chat.EMClient;
import com.talnoria.jpzkxlim.AppTestBase;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.bean.LoginBean;

import org.junit.Test;

/** B1: signing in with the password from the app's start. */
public class LoginJobsTest extends AppTestBase {

    @Test
    public void passwordLoginFromTheStartOpensTheMainScreen() throws Exception {
        LoginBean account = signUp("13700000001", "abc123", "alice");
        EMClient.getInstance().logout(true);

        MainXActivity main = signInFromStart("13700000001", "abc123");
        assertNotNull(main);
        assertEquals(account.getData().getUsername(), EMClient.getInstance().getCurrentUser());
    }
}
