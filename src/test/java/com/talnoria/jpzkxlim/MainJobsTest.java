package com.talnoria.jpzkxlim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMService;
import com.hyphenate.chatuidemo.cache.ChatListManager;
import com.hyphenate.chatuidemo.cache.ExprCacheManager;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.cache.GroupListCacheInfo;
import com.hyphenate.chatuidemo.cache.GroupListManager;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.utils.AesUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talnoria.jpzkxlim.activity.GroupNotifyActivity;
import com.talnoria.jpzkxlim.activity.SearchActivity;
import com.talnoria.jpzkxlim.activity.UserProfileXActivity;
import com.talnoria.jpzkxlim.activity.UserSetActivity;
import com.talnoria.jpzkxlim.bean.ChatListBean;
import com.talnoria.jpzkxlim.bean.LoginBean;
import com.talnoria.jpzkxlim.cache.MsgDeleManager;
import com.talnoria.jpzkxlim.cache.NoDisturbChatManager;
import com.talnoria.jpzkxlim.fragment.ChatListFragment;
import com.talnoria.jpzkxlim.fragment.ContkxlListFragment;
import com.talnoria.jpzkxlim.fragment.SettingskxlFragment;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.xheng.view.bottombar.BottomBarLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Jobs of the main screen and the chat list (C1-C5, D1-D5), each from the app's start: alice signs in
 * from the welcome screen; her friends and groups are made on the backend beforehand, and their
 * messages come through the chat service as they would from their phones.
 */
public class MainJobsTest extends AppTestBase {

    private LoginBean alice;
    private LoginBean bob;
    private LoginBean carol;

    // ------------------------------------------------------------------ helpers

    private void threeUsers() throws Exception {
        alice = signUp("13800000001", "abc123", "alice");
        bob = signUp("13800000002", "abc123", "bob");
        carol = signUp("13800000003", "abc123", "carol");
        EMClient.getInstance().logout(true);
    }

    private static String token(LoginBean user) {
        return user.getData().getToken();
    }

    private static String id(LoginBean user) {
        return user.getData().getUsername();
    }

    private static void befriend(LoginBean a, LoginBean b) throws Exception {
        assertEquals("200", send(RequestBuilderUtil.requestApplyFor(token(a), id(b), "", "hi")).getString("code"));
        assertEquals("200", send(RequestBuilderUtil.requestAgree(token(b), id(a))).getString("code"));
    }

    /** A group made by owner (type 1 work, 2 ordinary) with the other members; returns its id. */
    private static String group(LoginBean owner, String name, int type, LoginBean... members) throws Exception {
        JSONObject made = send(RequestBuilderUtil.requestCreateGroup(token(owner), name, "", type));
        assertEquals("200", made.getString("code"));
        String groupId = made.getString("data");
        StringBuilder ids = new StringBuilder();
        for (LoginBean m : members) {
            ids.append(ids.length() == 0 ? "" : ",").append(id(m));
        }
        if (members.length > 0) {
            assertEquals("200", send(RequestBuilderUtil.requestAddGroupUser(token(owner), groupId, ids.toString())).getString("code"));
        }
        return groupId;
    }

    /** A text as the app sends it (AES body), from another user's phone. */
    private static EMMessage text(String from, String to, String content, boolean group) {
        EMMessage message = EMMessage.createTxtSendMessage(AesUtils.I().encryptI(content), to);
        if (group) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMService.sendMessageAs(from, message);
        return message;
    }

    /** Runs the main looper's clock forward (the delayed start-up work, the online timer). */
    private static void advance(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    private static <T extends Fragment> T fragment(MainXActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ChatListBean row(ChatListFragment list, String conversationId) {
        for (ChatListBean row : list.getRows()) {
            if (row.getUserid().equals(conversationId)) {
                return row;
            }
        }
        return null;
    }

    /** The shown row view of a conversation in the chat list. */
    private static View rowView(MainXActivity main, String conversationId) {
        ChatListFragment list = fragment(main, ChatListFragment.class);
        int position = list.getRows().indexOf(row(list, conversationId));
        assertTrue("no row for " + conversationId, position >= 0);
        RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.rv_conversation_list);
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2560);
        View view = rv.getLayoutManager().findViewByPosition(position);
        assertNotNull(view);
        return view;
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String textOf(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View ok = viewWithText(dialog.getWindow().getDecorView(), "确定");
        assertNotNull(ok);
        ok.performClick();
    }

    private static int tabBadge(MainXActivity main, int tab) {
        return ((BottomBarLayout) main.findViewById(R.id.bottom_nav)).getBottomItem(tab).getUnreadNum();
    }

    private MainXActivity signInAlice() throws Exception {
        // storage was granted before (the login screen asks for it otherwise)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainXActivity main = signInFromStart("13800000001", "abc123");
        advance(1100); // the start-up sync runs one second after the main screen opens
        return main;
    }

    // ------------------------------------------------------------------ C: main screen

    @Test
    public void c1_tabsSwitchBetweenChatsContactsAndMe() throws Exception {
        threeUsers();
        MainXActivity main = signInAlice();
        ChatListFragment chats = fragment(main, ChatListFragment.class);
        ContkxlListFragment contacts = fragment(main, ContkxlListFragment.class);
        SettingskxlFragment me = fragment(main, SettingskxlFragment.class);
        assertTrue(chats.isVisible());
        assertTrue(contacts.isHidden() && me.isHidden());

        main.findViewById(R.id.bottom_item_2).performClick();
        idle();
        assertTrue(contacts.isVisible());
        assertTrue(chats.isHidden() && me.isHidden());

        main.findViewById(R.id.bottom_item_3).performClick();
        idle();
        assertTrue(me.isVisible());
        assertTrue(chats.isHidden() && contacts.isHidden());

        main.findViewById(R.id.bottom_item_1).performClick();
        idle();
        assertTrue(chats.isVisible());
        assertTrue(contacts.isHidden() && me.isHidden());
    }

    @Test
    public void c2_chatTabBadgeCountsUnreadMessagesExceptDoNotDisturbChats() throws Exception {
        threeUsers();
        befriend(alice, bob);
        assertEquals("200", send(RequestBuilderUtil.requestChangShield(token(alice), id(bob))).getString("code"));
        String quiet = group(carol, "quiet group", 2, alice);
        assertEquals("200", send(RequestBuilderUtil.requestSetPing(token(alice), quiet)).getString("code"));
        ShadowBuild.setManufacturer("vivo"); // the launcher badge goes out as the Vivo broadcast
        MainXActivity main = signInAlice();
        assertTrue(waitUntil(() -> NoDisturbChatManager.getIsNoDisturb(quiet, 2) && NoDisturbChatManager.getIsNoDisturb(id(bob), 1)));
        assertEquals(0, tabBadge(main, 0));

        text(id(carol), id(alice), "one", false);
        text(id(carol), id(alice), "two", false);
        text(id(bob), id(alice), "muted friend", false);
        text(id(carol), quiet, "muted group", true);
        idle();
        assertEquals(4, EMClient.getInstance().chatManager().getUnreadMessageCount());
        assertEquals(2, tabBadge(main, 0));
        Intent badge = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(sent.getAction())) {
                badge = sent;
            }
        }
        assertNotNull(badge);
        assertEquals(2, badge.getIntExtra("notificationNum", -1));

        // choosing the Chats tab again marks everything read
        main.findViewById(R.id.bottom_item_1).performClick();
        idle();
        assertEquals(0, tabBadge(main, 0));
        assertEquals(0, EMClient.getInstance().chatManager().getUnreadMessageCount());
    }

    @Test
    public void c3_newMessageVibratesUnlessTheChatIsDoNotDisturb() throws Exception {
        threeUsers();
        String quiet = group(carol, "quiet group", 2, alice);
        assertEquals("200", send(RequestBuilderUtil.requestSetPing(token(alice), quiet)).getString("code"));
        MainXActivity main = signInAlice();
        assertTrue(waitUntil(() -> NoDisturbChatManager.getIsNoDisturb(quiet, 2)));
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);

        text(id(carol), quiet, "muted", true);
        idle();
        assertFalse(shadowOf(vibrator).isVibrating());

        text(id(bob), id(alice), "ping", false);
        idle();
        assertTrue(shadowOf(vibrator).isVibrating());
        assertNotNull(shadowOf(vibrator).getPattern());
        ChatListFragment list = fragment(main, ChatListFragment.class);
        assertNotNull(row(list, id(bob)));
        assertNotNull(row(list, quiet));
    }

    @Test
    public void c4_startUpSyncFillsGroupStickerPinAndRecallCaches() throws Exception {
        threeUsers();
        befriend(alice, bob);
        String work = group(alice, "work group", 1, bob);
        String family = group(carol, "family", 2, alice);
        assertEquals("200", send(RequestBuilderUtil.requestSetPing(token(alice), family)).getString("code"));
        assertEquals("200", send(RequestBuilderUtil.requestAddPhiz(token(alice), "http://localhost/a.gif", "1")).getString("code"));
        assertEquals("200", send(RequestBuilderUtil.requestAddPhiz(token(alice), "http://localhost/b.gif", "1")).getString("code"));
        assertEquals("200", send(RequestBuilderUtil.requestZhiDing(token(alice), id(bob), "1")).getString("code"));
        EMMessage recalled = text(id(carol), family, "oops", true);
        assertEquals("200", send(RequestBuilderUtil.requestSaveRecallMsg(token(carol), family, recalled.getMsgId(), id(carol))).getString("code"));

        signInAlice();
        assertTrue(waitUntil(() -> GroupListManager.getAll().size() == 2 && ExprCacheManager.getAll().size() == 2
                && MsgDeleManager.getGroupAll(family).size() == 1 && ChatListManager.isRoof(id(bob))));
        GroupListCacheInfo workInfo = GroupListManager.getGroupInfo(work);
        assertEquals("work group", workInfo.getGroup_name());
        assertEquals("1", workInfo.getGroup_type());
        assertEquals("family", GroupListManager.getGroupInfo(family).getGroup_name());
        assertTrue(NoDisturbChatManager.getIsNoDisturb(family, 2));
        assertFalse(NoDisturbChatManager.getIsNoDisturb(work, 2));
        assertTrue(ChatListManager.isRoof(id(bob)));
        assertFalse(ChatListManager.isRoof(id(carol)));
        assertEquals(recalled.getMsgId(), MsgDeleManager.getGroupAll(family).get(0).getMsgId());
    }

    @Test
    public void c5_onlineDotsInTheListAndLastOnlineUnderTheChatTitle() throws Exception {
        threeUsers();
        EMService.registerAccount("u_offline", "x"); // a chat account that never used the app
        text(id(bob), id(alice), "hi from bob", false);
        text("u_offline", id(alice), "hi from nobody", false);
        MainXActivity main = signInAlice();
        ChatListFragment list = fragment(main, ChatListFragment.class);
        assertTrue(waitUntil(() -> ChatListManager.isOnLine(id(bob))));
        assertTrue(waitUntil(() -> row(list, id(bob)).isOnLine()));
        assertTrue(shown(rowView(main, id(bob)), R.id.unread_msg_online));
        assertFalse(row(list, "u_offline").isOnLine());
        assertFalse(shown(rowView(main, "u_offline"), R.id.unread_msg_online));

        // carol writes after the start: her dot comes with the next tick of the online timer
        text(id(carol), id(alice), "hi from carol", false);
        idle();
        assertFalse(row(list, id(carol)).isOnLine());
        advance(60_000);
        assertTrue(waitUntil(() -> row(list, id(carol)) != null && row(list, id(carol)).isOnLine()));

        // in bob's chat the title's second line shows when he was last online, also on each tick
        rowView(main, id(bob)).findViewById(R.id.list_itease_layout).performClick();
        ChatActivity chat = follow(main, ChatActivity.class);
        assertTrue(waitUntil(() -> viewWithText(chat.getWindow().getDecorView(), "在线") != null));
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        advance(60_000);
        assertTrue(waitUntil(() -> {
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if ("GroupChat.UserLineTime".equals(sent.getAction()) && id(bob).equals(sent.getStringExtra("userid"))) {
                    return "在线".equals(sent.getStringExtra("content"));
                }
            }
            return false;
        }));
    }

    // ------------------------------------------------------------------ D: chat list

    @Test
    public void d1_conversationListShowsPinsDotsMarksAndTheNoticesRow() throws Exception {
        threeUsers();
        befriend(alice, bob);
        befriend(alice, carol);
        String work = group(alice, "work group", 1, bob, carol);
        String quiet = group(carol, "quiet group", 2, alice);
        assertEquals("200", send(RequestBuilderUtil.requestSetPing(token(alice), quiet)).getString("code"));
        assertEquals("200", send(RequestBuilderUtil.requestZhiDing(token(alice), id(carol), "1")).getString("code"));
        EMService.registerAccount(ApiConstValue.groupAdminid, "x");

        text(id(carol), id(alice), "carol-says-hi", false);
        text(id(bob), id(alice), "bob-says-hi", false);
        EMMessage at = EMMessage.createTxtSendMessage(AesUtils.I().encryptI("@alice look"), work);
        at.setChatType(EMMessage.ChatType.GroupChat);
        at.setAttribute("em_at_list", new JSONArray().put(id(alice)));
        EMService.sendMessageAs(id(carol), at);
        text(id(carol), quiet, "quiet news", true);
        JSONObject notice = new JSONObject().put("group_id", work).put("group_name", "work group").put("msg", "you joined work group");
        text(ApiConstValue.groupAdminid, id(alice), notice.toString(), false);

        MainXActivity main = signInAlice();
        ChatListFragment list = fragment(main, ChatListFragment.class);
        assertTrue(waitUntil(() -> list.getRows().size() == 5 && list.getRows().get(0).isTarget()
                && GroupListManager.getGroupInfo(work) != null && FriendsCacheManager.getAll().size() == 2));
        list.refresh();
        // pinned first, then newest first
        assertEquals(id(carol), list.getRows().get(0).getUserid());
        assertEquals(ApiConstValue.groupAdminid, list.getRows().get(1).getUserid());
        assertEquals(quiet, list.getRows().get(2).getUserid());

        View carolRow = rowView(main, id(carol));
        assertEquals("carol-says-hi", textOf(carolRow, R.id.message));
        assertEquals("1", textOf(carolRow, R.id.unread_msg_number));

        View workRow = rowView(main, work);
        assertEquals("work group", textOf(workRow, R.id.name));
        assertTrue(shown(workRow, R.id.iv_chatx_group_work));
        assertEquals("[有人@我]", textOf(workRow, R.id.mentioned));

        View quietRow = rowView(main, quiet);
        assertTrue(shown(quietRow, R.id.iv_sengyin));
        assertTrue(shown(quietRow, R.id.unread_msg_red));
        assertFalse(shown(quietRow, R.id.unread_msg_number));

        View noticeRow = rowView(main, ApiConstValue.groupAdminid);
        assertEquals("群通知", textOf(noticeRow, R.id.name));
        assertEquals("you joined work group", textOf(noticeRow, R.id.message));
    }

    @Test
    public void d1_sendFailedAndBurnMarks() throws Exception {
        threeUsers();
        befriend(alice, bob);
        assertEquals("200", send(RequestBuilderUtil.requestSetFire(token(alice), id(bob), 1)).getString("code"));
        text(id(bob), id(alice), "hello", false);
        MainXActivity main = signInAlice();
        ChatListFragment list = fragment(main, ChatListFragment.class);
        assertTrue(waitUntil(() -> FriendsCacheManager.getFromCache(id(bob)) != null));
        list.refresh();
        TextView name = (TextView) rowView(main, id(bob)).findViewById(R.id.name);
        assertNotNull(name.getCompoundDrawables()[2]); // the burn icon after the name

        EMMessage lost = EMMessage.createTxtSendMessage(AesUtils.I().encryptI("to nowhere"), "no_such_group");
        lost.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().sendMessage(lost);
        idle();
        list.refresh();
        assertEquals(EMMessage.Status.FAIL, lost.status());
        assertTrue(shown(rowView(main, "no_such_group"), R.id.msg_state));
        assertFalse(shown(rowView(main, id(bob)), R.id.msg_state));
    }

    @Test
    public void d2_rowOpensTheChatOfAFriendAndOfAGroup() throws Exception {
        threeUsers();
        String work = group(carol, "work group", 1, alice);
        text(id(bob), id(alice), "hi", false);
        text(id(carol), work, "morning", true);
        MainXActivity main = signInAlice();
        ChatListFragment list = fragment(main, ChatListFragment.class);
        assertTrue(waitUntil(() -> list.getRows().size() == 2));

        rowView(main, id(bob)).findViewById(R.id.list_itease_layout).performClick();
        ChatActivity chat = follow(main, ChatActivity.class);
        assertEquals(id(bob), chat.getToChatUsername());
        assertFalse(chat.isGroup());

        rowView(main, work).findViewById(R.id.list_itease_layout).performClick();
        Intent next = nextAppScreen(main);
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(work, next.getStringExtra("userId"));
        assertEquals(2, next.getIntExtra("chatType", 0));
    }

    @Test
    public void d3_deleteAConversationFromItsRow() throws Exception {
        threeUsers();
        text(id(bob), id(alice), "hi", false);
        text(id(carol), id(alice), "hey", false);
        MainXActivity main = signInAlice();
        ChatListFragment list = fragment(main, ChatListFragment.class);
        assertTrue(waitUntil(() -> list.getRows().size() == 2));
        assertEquals(2, tabBadge(main, 0));

        rowView(main, id(bob)).findViewById(R.id.delete).performClick();
        confirmLatestDialog();
        idle();
        assertEquals(1, list.getRows().size());
        assertNull(row(list, id(bob)));
        assertNull(EMClient.getInstance().chatManager().getConversation(id(bob)));
        assertEquals(1, tabBadge(main, 0));
    }

    @Test
    public void d3_clearingAChatsHistoryRemovesItsRow() throws Exception {
        threeUsers();
        befriend(alice, bob);
        text(id(bob), id(alice), "hi", false);
        text(id(carol), id(alice), "hey", false);
        MainXActivity main = signInAlice();
        ChatListFragment list = fragment(main, ChatListFragment.class);
        assertTrue(waitUntil(() -> list.getRows().size() == 2));

        rowView(main, id(bob)).findViewById(R.id.list_itease_layout).performClick();
        ChatActivity chat = follow(main, ChatActivity.class);
        idle();
        // the title bar's "more" button (it has no id)
        ((View) field(chat.findViewById(R.id.title_bar), "rightLayout")).performClick();
        UserProfileXActivity profile = follow(chat, UserProfileXActivity.class);
        // the header's button works once the backend's profile is in (the friend cache fills the texts earlier)
        assertTrue(waitUntil(() -> field(profile, "dataBean") != null));
        clearClickGuards();
        profile.findViewById(R.id.iv_add_headerview).performClick();
        UserSetActivity settings = follow(profile, UserSetActivity.class);
        settings.findViewById(R.id.rl_switch_empty).performClick();
        confirmLatestDialog();
        assertTrue(waitUntil(() -> row(list, id(bob)) == null));
        assertEquals(1, list.getRows().size());
        assertNull(EMClient.getInstance().chatManager().getConversation(id(bob)));
    }

    @Test
    public void d4_groupNoticesOpenFromTheirRowDecryptedNewestFirst() throws Exception {
        threeUsers();
        EMService.registerAccount(ApiConstValue.groupAdminid, "x");
        text(ApiConstValue.groupAdminid, id(alice), new JSONObject().put("group_id", "g1").put("group_name", "first")
                .put("msg", "you joined first").toString(), false);
        text(ApiConstValue.groupAdminid, id(alice), new JSONObject().put("group_id", "g2").put("group_name", "second")
                .put("msg", "you joined second").toString(), false);
        MainXActivity main = signInAlice();
        ChatListFragment list = fragment(main, ChatListFragment.class);
        assertTrue(waitUntil(() -> list.getRows().size() == 1));

        rowView(main, ApiConstValue.groupAdminid).findViewById(R.id.list_itease_layout).performClick();
        GroupNotifyActivity notices = follow(main, GroupNotifyActivity.class);
        idle();
        RecyclerView rv = (RecyclerView) notices.findViewById(R.id.rv_groupnotify);
        assertEquals(2, rv.getAdapter().getItemCount());
        View root = notices.getWindow().getDecorView();
        assertNotNull(viewWithText(root, "you joined second"));
        assertNotNull(viewWithText(root, "you joined first"));
        assertEquals(0, EMClient.getInstance().chatManager().getConversation(ApiConstValue.groupAdminid).getUnreadMsgCount());

        // a notice arriving while the screen is open comes first
        text(ApiConstValue.groupAdminid, id(alice), new JSONObject().put("group_id", "g3").put("group_name", "third")
                .put("msg", "you joined third").toString(), false);
        idle();
        assertEquals(3, rv.getAdapter().getItemCount());
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2560);
        assertNotNull(viewWithText(rv.getLayoutManager().findViewByPosition(0), "you joined third"));

        // offline, pulling to refresh only says so and keeps the list
        ConnectivityManager cm = (ConnectivityManager) notices.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ((SmartRefreshLayout) notices.findViewById(R.id.refresh_groupnotify)).autoRefresh();
        idle();
        assertEquals("网络不给力，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(3, rv.getAdapter().getItemCount());

        // "+" clears all notices
        notices.findViewById(R.id.iv_add_headerview).performClick();
        View clear = viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "清空所有群通知");
        assertNotNull(clear);
        clear.performClick();
        idle();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertTrue(EMClient.getInstance().chatManager().getConversation(ApiConstValue.groupAdminid).getAllMessages().isEmpty());
    }

    @Test
    public void d5_searchFindsFriendsAndGroupsAndOpensTheChat() throws Exception {
        threeUsers();
        befriend(alice, bob);
        befriend(alice, carol);
        String work = group(alice, "bobs team", 1, bob);
        group(carol, "Carols Club", 2, alice);
        MainXActivity main = signInAlice();
        assertTrue(waitUntil(() -> FriendsCacheManager.getAll().size() == 2 && GroupListManager.getAll().size() == 2));

        ChatListFragment list = fragment(main, ChatListFragment.class);
        list.getView().findViewById(R.id.iv_add_headerview).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1, 0);
        SearchActivity search = follow(main, SearchActivity.class);
        idle();
        EditText box = (EditText) search.findViewById(R.id.et_search);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.rl_acti_fragment);

        box.setText("bob");
        idle();
        assertEquals(2, results.getAdapter().getItemCount()); // bob and "bobs team"
        box.setText("club");
        idle();
        assertEquals(1, results.getAdapter().getItemCount());
        box.setText("nobody");
        idle();
        assertEquals(0, results.getAdapter().getItemCount());
        box.setText("");
        idle();
        assertEquals(0, results.getAdapter().getItemCount());

        box.setText("team");
        idle();
        View root = search.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2560);
        results.getLayoutManager().findViewByPosition(0).performClick();
        Intent next = nextAppScreen(search);
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(work, next.getStringExtra("userId"));
        assertEquals(2, next.getIntExtra("chatType", 0));
    }
}
