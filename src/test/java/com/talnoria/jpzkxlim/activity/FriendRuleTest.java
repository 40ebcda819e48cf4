package com.talnoria.jpzkxlim.activity;

import static com.talnoria.jpzkxlim.activity.ContactJobsTest.ME;
import static com.talnoria.jpzkxlim.activity.ContactJobsTest.PASSWORD;
import static com.talnoria.jpzkxlim.activity.ContactJobsTest.clickRight;
import static com.talnoria.jpzkxlim.activity.ContactJobsTest.drain;
import static com.talnoria.jpzkxlim.activity.ContactJobsTest.startedScreen;
import static com.talnoria.jpzkxlim.activity.ContactJobsTest.id;
import static com.talnoria.jpzkxlim.activity.ContactJobsTest.invites;
import static com.talnoria.jpzkxlim.activity.ContactJobsTest.ok;
import static com.talnoria.jpzkxlim.activity.ContactJobsTest.openAddContact;
import static com.talnoria.jpzkxlim.activity.ContactJobsTest.signIn;
import static com.talnoria.jpzkxlim.activity.ContactJobsTest.text;
import static com.talnoria.jpzkxlim.activity.ContactJobsTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.talnoria.jpzkxlim.AppTestBase;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.ContXBean;
import com.talnoria.jpzkxlim.bean.LoginBean;
import com.talnoria.jpzkxlim.bean.WholeBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The rules and error paths the contact jobs rest on: add-ways, yourself, text fields, empty report and message. */
public class FriendRuleTest extends AppTestBase {

    @Test
    public void theTargetsAddWaysAreRespected() throws Exception {
        signUp(ME, PASSWORD, "alice");
        LoginBean bob = signUp("13700000002", PASSWORD, "bob");
        ok(send(RequestBuilderUtil.requestCancelAddType(token(bob), "2"))); // not by phone number
        ok(send(RequestBuilderUtil.requestCancelAddType(token(bob), "5"))); // not by contact card
        MainXActivity main = signIn(ME);

        // phone search finds nobody; the account number still finds bob
        final AddContXActivity add = openAddContact(main);
        type(add, R.id.et_search, "13700000002");
        assertTrue(waitUntil(() -> add.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE));
        type(add, R.id.et_search, id(bob).substring(1));
        assertTrue(waitUntil(() -> "bob".equals(text(add, R.id.tv_mine_name))));

        // from a contact card (add type 5) the add button is refused
        Intent card = new Intent(main, UserDetaXActivity.class).putExtra("username", id(bob)).putExtra("addtype", 5);
        final UserDetaXActivity detail = open(UserDetaXActivity.class, card);
        assertTrue(waitUntil(() -> "bob".equals(text(detail, R.id.tv_mine_name))));
        detail.findViewById(R.id.btn_userdeta_add).performClick();
        idle();
        assertEquals("用户不允许通过名片方式添加", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        assertEquals(0, invites(bob).length());
    }

    @Test
    public void addingYourselfIsRefused() throws Exception {
        LoginBean me = signUp(ME, PASSWORD, "alice");
        MainXActivity main = signIn(ME);
        final AddContXActivity add = openAddContact(main);
        type(add, R.id.et_search, ME);
        assertTrue(waitUntil(() -> "alice".equals(text(add, R.id.tv_mine_name))));
        drain(add);
        add.findViewById(R.id.btn_add_contact).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EaseAlertDialog);
        assertTrue(dialog.isShowing());
        assertTrue(viewWithText(dialog.getWindow().getDecorView(), main.getString(R.string.not_add_myself)) != null);
        assertNull(startedScreen(add));
        // the backend refuses too
        assertEquals("500", send(RequestBuilderUtil.requestApplyFor(token(me), id(me), "", "")).getString("code"));
    }

    @Test
    public void remarkAndVerificationFieldsRefuseEmptyAndEmojiAndCapAt16() throws Exception {
        signUp(ME, PASSWORD, "alice");
        signIn(ME);
        android.content.Context app = RuntimeEnvironment.getApplication();
        for (Class<? extends Activity> screen : new Class[]{UserDetaSetActivity.class, UserFrRemarkActivity.class, ModifyUserActivity.class}) {
            Activity edit = open(screen, new Intent(app, screen));
            EditText field = (EditText) edit.findViewById(R.id.edit_xsearch);
            field.setText("  ");
            clickRight(edit);
            assertEquals(screen.getSimpleName(), "请填写内容", ShadowToast.getTextOfLatestToast());
            assertFalse(edit.isFinishing());

            field.setText("ok");
            field.getText().append("\uD83D\uDE00");
            assertEquals("ok", field.getText().toString());
            assertEquals("只能输入汉字,英文，数字", ShadowToast.getTextOfLatestToast());

            field.setText("abcdefghijklmnopqrstuvwxyz");
            assertEquals(16, field.getText().length());
        }
    }

    @Test
    public void reportNeedsAReasonOrTextAndAGroupReportIsType2() throws Exception {
        LoginBean me = signUp(ME, PASSWORD, "alice");
        MainXActivity main = signIn(ME);
        String groupId = send(RequestBuilderUtil.requestCreateGroup(token(me), "team", "", 2)).getString("data");

        Intent details = new Intent(main, GroupDetailsXActivity.class).putExtra("groupId", groupId).putExtra("grouptype", 2)
                .putExtra("admin", true);
        GroupDetailsXActivity group = open(GroupDetailsXActivity.class, details);
        idle();
        group.findViewById(R.id.line_groupinfo_report).performClick();
        final ReportActivity report = follow(group, ReportActivity.class);

        report.findViewById(R.id.tv_report).performClick();
        assertEquals("请填写信息", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
        assertTrue(BackendServer.reports().isEmpty());

        report.findViewById(R.id.line_report_two).performClick();
        report.findViewById(R.id.tv_report).performClick();
        assertTrue(waitUntil(() -> report.isFinishing()));
        List<Map<String, Object>> reports = BackendServer.reports();
        assertEquals(groupId, reports.get(0).get("by_inform_id"));
        assertEquals("2", reports.get(0).get("inform_type"));
        assertEquals("2", reports.get(0).get("information"));
    }

    @Test
    public void massMessageNeedsTextAndAPick() throws Exception {
        signUp(ME, PASSWORD, "alice");
        MainXActivity main = signIn(ME);
        FriendsCacheManager.save(new com.google.gson.Gson().fromJson("{\"user_id\":\"u1\",\"target_user_nickname\":\"bob\"}", ContXBean.DataBean.class));

        // nothing ticked: the right text starts nothing
        WholeActivity whole = open(WholeActivity.class, new Intent(main, WholeActivity.class));
        idle();
        drain(whole);
        clickRight(whole);
        idle();
        assertNull(startedScreen(whole));

        // blank text: a toast, nothing sent
        ArrayList<WholeBean> picked = new ArrayList<>();
        picked.add(new WholeBean("1", "u1", "bob", "", 0, 0, ""));
        WholeBean bean = new WholeBean();
        bean.setWholeBeans(picked);
        AllMsgActivity compose = open(AllMsgActivity.class, new Intent(main, AllMsgActivity.class).putExtra("WholeBean", bean));
        idle();
        assertEquals("bob", ((TextView) compose.findViewById(R.id.tv_allmsg_names)).getText().toString());
        type(compose, R.id.et_allmsg_content, "   ");
        compose.findViewById(R.id.btn_allmsg_send).performClick();
        assertEquals(compose.getString(R.string.screens_allmsg_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(compose.isFinishing());
    }
}
