package com.talnoria.jpzkxlim.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMService;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.chatuidemo.ui.ServiceCheckActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talnoria.jpzkxlim.AppTestBase;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.LoginBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.xheng.country.PickActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;

/** B1-B10: signing in (password, SMS, country code), registering, passwords, login records, logout, a lost session. */
public class LoginJobsTest extends AppTestBase {

    /** Storage access granted earlier, so the login screen does not ask for it (the request would open a system screen). */
    @Before
    public void storageGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<EditText> edits(Activity activity) {
        return all(activity.getWindow().getDecorView(), EditText.class);
    }

    private static void clickButton(Activity activity, String label) {
        for (Button b : all(activity.getWindow().getDecorView(), Button.class)) {
            if (label.contentEquals(b.getText())) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Welcome screen -> "验证码登录 / 注册". */
    private static LoginXMsgActivity smsScreen() throws Exception {
        Activity welcome = launch();
        clickText(welcome, "验证码登录 / 注册");
        return follow(welcome, LoginXMsgActivity.class);
    }

    /** Taps "get code" and waits for the countdown to start; returns the code the backend sent. */
    private static String sendCode(Activity screen, int mobileId, String mobile) throws Exception {
        type(screen, mobileId, mobile);
        final TextView send = screen.findViewById(R.id.tv_login_yzm);
        send.performClick();
        assertTrue(waitUntil(() -> send.getText().toString().matches("\\d+")));
        return BackendServer.lastSmsCode(mobile);
    }

    /** Signs up alice and signs her in from the start; the Me tab is shown. */
    private static MainXActivity aliceOnTheMeTab() throws Exception {
        signUp("13700000001", "abc123", "alice");
        EMClient.getInstance().logout(true);
        MainXActivity main = signInFromStart("13700000001", "abc123");
        skipSystemScreens();
        main.findViewById(R.id.bottom_item_3).performClick();
        final TextView name = main.findViewById(R.id.tv_mine_name);
        assertTrue(waitUntil(() -> "alice".contentEquals(name.getText())));
        return main;
    }

    private static SetUserActivity personalPage(MainXActivity main) throws Exception {
        clearClickGuards();
        main.findViewById(R.id.line_new_set_head).performClick();
        return follow(main, SetUserActivity.class);
    }

    /** Types into a field the way a keyboard does: the key goes in at the cursor, after the text. */
    private static void typeThenKey(Activity activity, int id, String text, String key) {
        EditText field = activity.findViewById(id);
        type(activity, id, text);
        field.setSelection(text.length());
        field.getText().insert(text.length(), key);
    }

    private static JSONObject passwordLogin(String account, String password) throws Exception {
        return send(RequestBuilderUtil.requestNewLogin("1", account, password));
    }

    // ------------------------------------------------------------------ B1

    @Test
    public void passwordLoginFromTheStartOpensTheMainScreen() throws Exception {
        LoginBean account = signUp("13700000001", "abc123", "alice");
        EMClient.getInstance().logout(true);

        MainXActivity main = signInFromStart("13700000001", "abc123");
        assertNotNull(main);
        assertEquals(account.getData().getUsername(), EMClient.getInstance().getCurrentUser());
        assertEquals(account.getData().getUsername(), ShareTokenUtils.getUserId(main));
        assertFalse(ShareTokenUtils.getToken(main).isEmpty());
    }

    @Test
    public void accountNumberWorksAsTheLoginName() throws Exception {
        LoginBean account = signUp("13700000002", "abc123", "bob");
        String idCard = send(RequestBuilderUtil.requestUserInfo(account.getData().getToken()))
                .getJSONObject("data").getJSONObject("db").getString("id_card");
        EMClient.getInstance().logout(true);

        signInFromStart(idCard, "abc123");
        assertEquals(account.getData().getUsername(), EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void passwordLoginChecksItsFieldsAndShowsTheBackendsRefusal() throws Exception {
        signUp("13700000003", "abc123", "carl");
        EMClient.getInstance().logout(true);
        Activity welcome = launch();
        clickText(welcome, "密码登录");
        LoginXActivity login = follow(welcome, LoginXActivity.class);
        View go = login.findViewById(R.id.btn_xlogin);

        go.performClick();
        assertEquals("请输入手机号或开心聊号", toast());
        type(login, R.id.et_login_mobile, "13700000003");
        go.performClick();
        assertEquals("请填写密码", toast());

        typeThenKey(login, R.id.et_login_code, "Lark", "#");
        assertEquals("不能输入特殊符号", toast());
        assertEquals("Lark", text(login, R.id.et_login_code));
        // A special character pasted inside the text is the one removed.
        ((EditText) login.findViewById(R.id.et_login_code)).getText().insert(2, "#");
        assertEquals("Lark", text(login, R.id.et_login_code));
        type(login, R.id.et_login_code, "abc999");
        go.performClick();
        assertTrue(waitUntil(() -> "账号或密码错误".equals(toast())));
        assertTrue(ShareTokenUtils.getToken(login).isEmpty());
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }

    // ------------------------------------------------------------------ B2

    @Test
    public void pickedCountryCodeIsShownAndUsedForTheSms() throws Exception {
        LoginXMsgActivity screen = smsScreen();
        screen.findViewById(R.id.tv_login_codename).performClick();
        Intent pickIntent = nextStarted(screen);
        assertEquals(PickActivity.class.getName(), pickIntent.getComponent().getClassName());
        PickActivity pick = open(PickActivity.class, pickIntent);

        edits(pick).get(0).setText("852");
        ListView list = all(pick.getWindow().getDecorView(), ListView.class).get(0);
        assertEquals("中国香港  +852", list.getAdapter().getItem(0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(pick.isFinishing());
        shadowOf(screen).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("+852", text(screen, R.id.tv_login_codename));

        // A Hong Kong number is not checked against the mainland format: the code is sent.
        assertNotNull(sendCode(screen, R.id.et_login_mobile, "61234567"));
    }

    // ------------------------------------------------------------------ B3

    @Test
    public void smsLoginCountsDownVerifiesAndOpensTheMainScreen() throws Exception {
        LoginXMsgActivity screen = smsScreen();
        String code = sendCode(screen, R.id.et_login_mobile, "13700000004");
        assertTrue(Integer.parseInt(text(screen, R.id.tv_login_yzm)) > 55);
        screen.findViewById(R.id.tv_login_yzm).performClick();
        assertEquals("请稍后点击", toast());

        type(screen, R.id.et_login_code, code);
        screen.findViewById(R.id.btn_xlogin).performClick();
        follow(screen, MainXActivity.class);
        assertTrue(EMClient.getInstance().isLoggedInBefore());
        assertFalse(ShareTokenUtils.getToken(screen).isEmpty());
    }

    @Test
    public void smsLoginRules() throws Exception {
        LoginXMsgActivity screen = smsScreen();
        View send = screen.findViewById(R.id.tv_login_yzm);
        View go = screen.findViewById(R.id.btn_xlogin);

        send.performClick();
        assertEquals("请输入手机号", toast());
        type(screen, R.id.et_login_mobile, "12345");
        send.performClick();
        assertEquals("您输入的手机号不正确，请重新输入", toast());
        go.performClick();
        assertEquals("请先获取验证码", toast());

        String code = sendCode(screen, R.id.et_login_mobile, "13700000005");
        go.performClick();
        assertEquals("请填写验证码", toast());
        type(screen, R.id.et_login_mobile, "13700000006");
        type(screen, R.id.et_login_code, code);
        go.performClick();
        assertEquals("手机号发生变更!", toast());

        type(screen, R.id.et_login_mobile, "13700000005");
        type(screen, R.id.et_login_code, code.equals("000000") ? "111111" : "000000");
        go.performClick();
        assertTrue(waitUntil(() -> "验证码错误".equals(toast())));

        // After 60 s the code can be asked for again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", text(screen, R.id.tv_login_yzm));
    }

    // ------------------------------------------------------------------ B4

    @Test
    public void registerThenSignInWithThePassword() throws Exception {
        LoginXMsgActivity screen = smsScreen();
        screen.findViewById(R.id.tv_login_register).performClick();
        Intent registerIntent = nextStarted(screen);
        RegisterXActivity register = open(RegisterXActivity.class, registerIntent);
        List<EditText> fields = edits(register);

        clickButton(register, "注册");
        assertEquals("请先获取验证码", toast());
        fields.get(0).setText("13700000007");
        clickButton(register, "获取验证码");
        assertTrue(waitUntil(() -> viewWithText(register.getWindow().getDecorView(), "获取验证码") == null));
        fields.get(1).setText(BackendServer.lastSmsCode("13700000007"));
        fields.get(2).setText("abc");
        clickButton(register, "注册");
        assertEquals("密码为5-16位字母或数字", toast());
        fields.get(2).setText("abc777");
        clickButton(register, "注册");
        assertEquals("请输入昵称", toast());
        fields.get(3).setText("erin");
        clickButton(register, "注册");
        assertTrue(waitUntil(register::isFinishing));
        assertEquals("注册成功，请登录", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // Back on the SMS screen: switch to the password login and sign in.
        screen.findViewById(R.id.tv_login_type).performClick();
        LoginXActivity login = follow(screen, LoginXActivity.class);
        type(login, R.id.et_login_mobile, "13700000007");
        type(login, R.id.et_login_code, "abc777");
        login.findViewById(R.id.btn_xlogin).performClick();
        MainXActivity main = follow(login, MainXActivity.class);
        JSONObject me = send(RequestBuilderUtil.requestUserInfo(ShareTokenUtils.getToken(main)));
        assertEquals("erin", me.getJSONObject("data").getJSONObject("db").getString("user_name"));
    }

    // ------------------------------------------------------------------ B5

    @Test
    public void serviceCheckShowsTheBackendAnswering() throws Exception {
        LoginXMsgActivity screen = smsScreen();
        screen.findViewById(R.id.tvCheck).performClick();
        final ServiceCheckActivity check = follow(screen, ServiceCheckActivity.class);
        assertTrue(waitUntil(() -> viewWithText(check.getWindow().getDecorView(), "后台服务: 检测中...") == null));
        StringBuilder texts = new StringBuilder();
        for (TextView t : all(check.getWindow().getDecorView(), TextView.class)) {
            texts.append(t.getText()).append('\n');
        }
        assertTrue(texts.toString(), texts.toString().contains("后台服务: 正常"));
        assertTrue(texts.toString(), texts.toString().contains("聊天服务: 未连接"));
    }

    // ------------------------------------------------------------------ B6

    @Test
    public void forgottenPasswordIsResetBySmsAndSignsIn() throws Exception {
        LoginBean account = signUp("13700000008", "abc123", "fay");
        EMClient.getInstance().logout(true);
        Activity welcome = launch();
        clickText(welcome, "密码登录");
        LoginXActivity login = follow(welcome, LoginXActivity.class);
        login.findViewById(R.id.tv_lost_password).performClick();
        FindPasswardActivity find = follow(login, FindPasswardActivity.class);
        View go = find.findViewById(R.id.btn_xlogin);

        go.performClick();
        assertEquals("请先获取验证码", toast());
        String code = sendCode(find, R.id.et_findpwd_phone, "13700000008");
        type(find, R.id.et_findpwd_verity, code);
        type(find, R.id.et_findpwd_newpwd, "ab1");
        go.performClick();
        assertEquals("密码长度不可以低于5位", toast());
        type(find, R.id.et_findpwd_newpwd, "abcdef");
        go.performClick();
        assertEquals("密码必须是5-16位数字、字母组合", toast());
        type(find, R.id.et_findpwd_newpwd, "new888");
        type(find, R.id.et_findpwd_confirm, "new889");
        go.performClick();
        assertEquals("两次填写密码不一致", toast());

        type(find, R.id.et_findpwd_confirm, "new888");
        go.performClick();
        follow(find, MainXActivity.class);
        assertEquals(account.getData().getUsername(), EMClient.getInstance().getCurrentUser());
        assertTrue(waitUntil(() -> "200".equals(passwordLogin("13700000008", "new888").getString("code"))));
        assertEquals("500", passwordLogin("13700000008", "abc123").getString("code"));
    }

    // ------------------------------------------------------------------ B7

    @Test
    public void passwordIsChangedFromThePersonalPage() throws Exception {
        MainXActivity main = aliceOnTheMeTab();
        SetUserActivity personal = personalPage(main);
        personal.findViewById(R.id.line_setuser_setpass).performClick();
        ResetXActivity reset = follow(personal, ResetXActivity.class);
        assertTrue(text(reset, R.id.et_reset_num).startsWith("开心聊号:"));
        View done = reset.findViewById(R.id.tv_right_title_headerview);

        done.performClick();
        assertEquals("请填写密码", toast());
        typeThenKey(reset, R.id.et_reset_newpass, "Her", "@");
        assertEquals("不能输入特殊符号", toast());
        assertEquals("Her", text(reset, R.id.et_reset_newpass));
        type(reset, R.id.et_reset_newpass, "xyz789");
        done.performClick();
        assertEquals("再次填写确认", toast());
        type(reset, R.id.et_reset_newpasstwo, "xyz780");
        done.performClick();
        assertEquals("两次填写密码不一致", toast());
        type(reset, R.id.et_reset_newpass, "abcdef");
        type(reset, R.id.et_reset_newpasstwo, "abcdef");
        done.performClick();
        assertEquals("密码必须是5-16位数字、字母组合", toast());

        type(reset, R.id.et_reset_newpass, "xyz789");
        type(reset, R.id.et_reset_newpasstwo, "xyz789");
        done.performClick();
        assertTrue(waitUntil(reset::isFinishing));
        assertEquals("设置成功", toast());
        assertEquals("200", passwordLogin("13700000001", "xyz789").getString("code"));
        assertEquals("账号或密码错误", passwordLogin("13700000001", "abc123").getString("message"));
    }

    // ------------------------------------------------------------------ B8

    @Test
    public void loginRecordsArePagedWithRefreshAndLoadMore() throws Exception {
        MainXActivity main = aliceOnTheMeTab();
        // Sign-up, password set and sign-in made 3 records; 9 more logins make 12 (two pages of 10).
        for (int i = 0; i < 9; i++) {
            assertEquals("200", passwordLogin("13700000001", "abc123").getString("code"));
        }
        main.findViewById(R.id.line_xsetting_mark).performClick();
        LoginMarkActivity records = follow(main, LoginMarkActivity.class);
        final RecyclerView list = records.findViewById(R.id.rl);
        final SmartRefreshLayout refresh = records.findViewById(R.id.smartrefreshlayout);
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 10));

        refresh.autoLoadMore();
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 12));
        refresh.autoLoadMore();
        assertTrue(waitUntil(refresh::isNoMoreData));
        assertEquals(12, list.getAdapter().getItemCount());

        refresh.autoRefresh();
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 10));
    }

    // ------------------------------------------------------------------ B9

    @Test
    public void logoutClearsTheCachesAndReturnsToTheWelcomeScreen() throws Exception {
        MainXActivity main = aliceOnTheMeTab();
        String me = EMClient.getInstance().getCurrentUser();
        assertNotNull(UserCacheManager.getFromCache(me));
        SetUserActivity personal = personalPage(main);

        personal.findViewById(R.id.line_bottom).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(viewWithText(confirm.getWindow().getDecorView(), "确定要退出吗?"));
        viewWithText(confirm.getWindow().getDecorView(), "确定").performClick();

        follow(personal, WeLoginActivity.class);
        assertTrue(personal.isFinishing());
        assertTrue(waitUntil(main::isFinishing));
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        assertTrue(ShareTokenUtils.getToken(personal).isEmpty());
        assertTrue(UserCacheManager.getAll().isEmpty());
    }

    // ------------------------------------------------------------------ B10

    @Test
    public void expiredTokenOnTheMainScreenSignsOutThroughTheDialog() throws Exception {
        LoginBean account = signUp("13700000009", "abc123", "gus");
        EMClient.getInstance().logout(true);
        MainXActivity main = signInFromStart("13700000009", "abc123");
        skipSystemScreens();
        BackendServer.expireToken(ShareTokenUtils.getToken(main));
        clearClickGuards();

        // Back to the app later: the Me tab reloads my profile with the expired token.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.connect_conflict), shadowOf(dialog).getMessage().toString());
        assertTrue(ShareTokenUtils.getToken(main).isEmpty());
        assertFalse(EMClient.getInstance().isLoggedInBefore());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(main, WeLoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void expiredTokenOnAScreenGoesBackToTheWelcomeScreen() throws Exception {
        MainXActivity main = aliceOnTheMeTab();
        BackendServer.expireToken(ShareTokenUtils.getToken(main));
        clearClickGuards();
        main.findViewById(R.id.line_xsetting_mark).performClick();
        follow(main, LoginMarkActivity.class);

        assertTrue(waitUntil(() -> "登录已过期,请重新登录".equals(toast())));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WeLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ShareTokenUtils.getToken(main).isEmpty());
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }

    @Test
    public void lostChatSessionShowsItsReasonAndReturnsToTheWelcomeScreen() throws Exception {
        signUp("13700000010", "abc123", "hal");
        EMClient.getInstance().logout(true);
        int[] errors = {EMError.USER_LOGIN_ANOTHER_DEVICE, EMError.USER_REMOVED, EMError.SERVER_SERVICE_RESTRICTED};
        int[] messages = {R.string.connect_conflict, R.string.em_user_remove, R.string.user_forbidden};
        for (int i = 0; i < errors.length; i++) {
            ShadowAlertDialog.reset();
            MainXActivity main = signInFromStart("13700000010", "abc123");
            skipSystemScreens();
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

            EMService.disconnect(errors[i]);
            Intent lost = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainXActivity.class.getName(), lost.getComponent().getClassName());
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, lost);

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(dialog);
            assertEquals(main.getString(messages[i]), shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            follow(main, WeLoginActivity.class);
            assertTrue(main.isFinishing());
            assertFalse(EMClient.getInstance().isLoggedInBefore());
        }
    }
}
