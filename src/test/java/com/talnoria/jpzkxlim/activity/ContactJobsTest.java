package com.talnoria.jpzkxlim.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.cache.ChatListManager;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.cache.SysMsgCacheManager;
import com.hyphenate.chatuidemo.db.InviteMessgeDao;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.utils.AesUtils;
import com.suke.widget.SwitchButton;
import com.talnoria.jpzkxlim.AppTestBase;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.ContXBean;
import com.talnoria.jpzkxlim.bean.LoginBean;
import com.talnoria.jpzkxlim.cache.NoDisturbChatManager;
import com.talnoria.jpzkxlim.dialog.PublicDialog;
import com.talnoria.jpzkxlim.fragment.ChatListFragment;
import com.talnoria.jpzkxlim.fragment.ContkxlListFragment;
import com.talnoria.jpzkxlim.fragment.SettingskxlFragment;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.xheng.view.bottombar.BottomBarItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Jobs F1-F13 (contacts, friend requests, friend settings, mass message) and G1 (report), from the app's start. */
public class ContactJobsTest extends AppTestBase {

    static final String PASSWORD = "abc123";
    static final String ME = "13700000001";

    // ------------------------------------------------------------------ helpers shared with FriendRuleTest

    /** Forgets the screens started so far. */
    static void drain(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** The next screen (an intent with a component) started since the last drain, or null. */
    static Intent startedScreen(Activity activity) {
        Intent i;
        while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
            if (i.getComponent() != null) {
                return i;
            }
        }
        return null;
    }

    /** Adapter positions of the friend rows (not head or letter rows) of a letter-grouped list. */
    static List<Integer> itemRows(RecyclerView list) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == com.xheng.country.PyAdapter.TYPE_ITEM) {
                rows.add(i);
            }
        }
        return rows;
    }

    static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    /** Welcome -> password login -> main screen, as signInFromStart, skipping system intents. */
    static MainXActivity signIn(String mobile) throws Exception {
        EMClient.getInstance().logout(true);
        Activity welcome = launch();
        clickText(welcome, "密码登录");
        Activity login = follow(welcome, LoginXActivity.class);
        type(login, R.id.et_login_mobile, mobile);
        type(login, R.id.et_login_code, PASSWORD);
        login.findViewById(R.id.btn_xlogin).performClick();
        MainXActivity main = follow(login, MainXActivity.class);
        idle();
        return main;
    }

    static String token(LoginBean user) {
        return user.getData().getToken();
    }

    static String id(LoginBean user) {
        return user.getData().getUsername();
    }

    static void ok(JSONObject reply) throws Exception {
        assertEquals(reply.toString(), "200", reply.getString("code"));
    }

    /** a asks b, b agrees (the backend makes them friends on the chat side too). */
    static void befriend(LoginBean a, LoginBean b) throws Exception {
        ok(send(RequestBuilderUtil.requestApplyFor(token(a), id(b), "", "hi")));
        ok(send(RequestBuilderUtil.requestAgree(token(b), id(a))));
    }

    static List<String> friendIds(LoginBean user) throws Exception {
        JSONArray data = send(RequestBuilderUtil.requestFriendList(token(user))).getJSONArray("data");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            ids.add(data.getJSONObject(i).getString("user_id"));
        }
        return ids;
    }

    static JSONObject friendRow(LoginBean user, String friendId) throws Exception {
        JSONArray data = send(RequestBuilderUtil.requestFriendList(token(user))).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            if (friendId.equals(data.getJSONObject(i).getString("user_id"))) {
                return data.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONArray invites(LoginBean user) throws Exception {
        return send(RequestBuilderUtil.requestInviteList(token(user))).getJSONArray("data");
    }

    static void chatLogin(LoginBean user) throws Exception {
        EMClient.getInstance().logout(true);
        loginAs(user);
    }

    static <F> F fragment(FragmentActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static ContkxlListFragment contactsTab(MainXActivity main) throws Exception {
        main.findViewById(R.id.bottom_item_2).performClick();
        idle();
        return fragment(main, ContkxlListFragment.class);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void clickRight(Activity activity) {
        ((HeaderView) activity.findViewById(R.id.header_view)).tvRightTitle.performClick();
    }

    /** Hands the result the finished screen set back to the screen that started it for a result. */
    static void returnResult(Activity caller, Intent started, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void confirm(Dialog dialog) {
        View ok = viewWithText(dialog.getWindow().getDecorView(), "确定");
        assertNotNull(ok);
        ok.performClick();
    }

    /** The friend's profile, reached from the contacts tab. */
    static UserProfileXActivity profileFromContacts(MainXActivity main, String friendId) throws Exception {
        final ContkxlListFragment contacts = contactsTab(main);
        assertTrue(waitUntil(() -> contacts.dataBeans.size() > 0));
        ListView list = contacts.listView;
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ContXBean.DataBean && friendId.equals(((ContXBean.DataBean) item).getUser_id())) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        shadowOf(list).performItemClick(position);
        final UserProfileXActivity profile = follow(main, UserProfileXActivity.class);
        assertTrue(waitUntil(() -> field(profile, "dataBean") != null));
        return profile;
    }

    /** Profile header right -> the friend's settings screen, with the first answers in. */
    static UserSetActivity settingsOf(UserProfileXActivity profile) throws Exception {
        ((HeaderView) profile.findViewById(R.id.header_view)).ivSave.performClick();
        UserSetActivity set = follow(profile, UserSetActivity.class);
        assertTrue(answered());
        return set;
    }

    // ------------------------------------------------------------------ F1

    @Test
    public void f1_friendsListStarsFirstThenAtoZWithCountRefreshAndCache() throws Exception {
        signUp(ME, PASSWORD, "alice");
        LoginBean me = smsLogin(ME);
        LoginBean bob = signUp("13700000002", PASSWORD, "bob");
        LoginBean carol = signUp("13700000003", PASSWORD, "carol");
        LoginBean zed = signUp("13700000004", PASSWORD, "zed");
        befriend(bob, me);
        befriend(carol, me);
        befriend(zed, me);
        ok(send(RequestBuilderUtil.requestChangStar(token(me), id(zed))));

        MainXActivity main = signIn(ME);
        final ContkxlListFragment contacts = contactsTab(main);
        assertTrue(waitUntil(() -> contacts.dataBeans.size() == 3));
        assertEquals(id(zed), contacts.dataBeans.get(0).getUser_id());
        assertEquals("☆", contacts.dataBeans.get(0).getInitialLetter());
        assertEquals(id(bob), contacts.dataBeans.get(1).getUser_id());
        assertEquals("B", contacts.dataBeans.get(1).getInitialLetter());
        assertEquals(id(carol), contacts.dataBeans.get(2).getUser_id());
        assertEquals("3位联系人", text(main, R.id.tv_contact_num));
        assertTrue(waitUntil(() -> FriendsCacheManager.getAll().size() == 3));

        // the side bar jumps to the "C" section (header row + 2 rows before carol)
        layOut(main);
        View sidebar = main.findViewById(R.id.sidebar);
        assertTrue(sidebar.getHeight() > 0);
        float letterHeight = sidebar.getHeight() / 29f;
        sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, letterHeight * 4.5f, 0));
        sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, letterHeight * 4.5f, 0));
        assertEquals(3, contacts.listView.getSelectedItemPosition());

        // a new friend appears after a pull to refresh, and the cache follows
        LoginBean dave = signUp("13700000005", PASSWORD, "dave");
        befriend(dave, me);
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) main.findViewById(R.id.refresh_xcontact_list)).autoRefresh();
        assertTrue(waitUntil(() -> contacts.dataBeans.size() == 4));
        assertEquals("4位联系人", text(main, R.id.tv_contact_num));
        assertTrue(waitUntil(() -> FriendsCacheManager.getAll().size() == 4));
        assertNotNull(FriendsCacheManager.getFromCache(id(dave)));
    }

    // ------------------------------------------------------------------ F2

    @Test
    public void f2_findUserByPhoneOrAccountNumberFromTheChatListPlusMenu() throws Exception {
        signUp(ME, PASSWORD, "alice");
        LoginBean bob = signUp("13700000002", PASSWORD, "bob");
        LoginBean carol = signUp("13700000003", PASSWORD, "carol");
        MainXActivity main = signIn(ME);

        AddContXActivity add = openAddContact(main);
        type(add, R.id.et_search, "13700000002");
        assertTrue(waitUntil(() -> add.findViewById(R.id.ll_user).getVisibility() == View.VISIBLE));
        assertEquals("bob", text(add, R.id.tv_mine_name));
        assertEquals("开心聊号:" + bob.getData().getUsername().substring(1), text(add, R.id.tv_mine_num));

        // by account number
        final String carolNumber = id(carol).substring(1);
        type(add, R.id.et_search, carolNumber);
        assertTrue(waitUntil(() -> "carol".equals(text(add, R.id.tv_mine_name))));
        assertEquals("开心聊号:" + carolNumber, text(add, R.id.tv_mine_num));

        // nobody
        type(add, R.id.et_search, "13799999999");
        assertTrue(waitUntil(() -> add.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, add.findViewById(R.id.ll_user).getVisibility());

        // the card opens the user's details (add type 0)
        type(add, R.id.et_search, "13700000002");
        assertTrue(waitUntil(() -> "bob".equals(text(add, R.id.tv_mine_name))));
        add.findViewById(R.id.btn_add_contact).performClick();
        UserDetaXActivity detail = follow(add, UserDetaXActivity.class);
        assertEquals(id(bob), detail.getIntent().getStringExtra("username"));
        assertEquals(0, detail.getIntent().getIntExtra("addtype", -1));
        assertFalse(detail.isFinishing());
    }

    static AddContXActivity openAddContact(MainXActivity main) throws Exception {
        ChatListFragment chats = fragment(main, ChatListFragment.class);
        ((HeaderView) chats.getView().findViewById(R.id.header_view)).ivSave.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu);
        MenuItem addFriend = null;
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (main.getString(R.string.screens_chatlist_add_friend).contentEquals(menu.getMenu().getItem(i).getTitle())) {
                addFriend = menu.getMenu().getItem(i);
            }
        }
        assertNotNull(addFriend);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(addFriend);
        return follow(main, AddContXActivity.class);
    }

    // ------------------------------------------------------------------ F3

    @Test
    public void f3_nonFriendProfileSendsAFriendRequestThatTheTargetSees() throws Exception {
        LoginBean me = signUp(ME, PASSWORD, "alice");
        LoginBean bob = signUp("13700000002", PASSWORD, "bob");
        MainXActivity main = signIn(ME);
        AddContXActivity add = openAddContact(main);
        type(add, R.id.et_search, "13700000002");
        assertTrue(waitUntil(() -> "bob".equals(text(add, R.id.tv_mine_name))));
        add.findViewById(R.id.btn_add_contact).performClick();
        final UserDetaXActivity detail = follow(add, UserDetaXActivity.class);
        assertTrue(waitUntil(() -> "bob".equals(text(detail, R.id.tv_mine_name))));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_userdeta_add).getVisibility());

        detail.findViewById(R.id.btn_userdeta_add).performClick();
        assertTrue(waitUntil(() -> detail.getString(R.string.send_successful).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(detail.isFinishing());
        assertTrue(add.isFinishing());

        // bob's side: the backend lists the request and the chat service delivers the invitation
        JSONArray bobInvites = invites(bob);
        assertEquals(1, bobInvites.length());
        assertEquals(id(me), bobInvites.getJSONObject(0).getString("user_id"));
        chatLogin(bob);
        assertEquals(id(me), new InviteMessgeDao(RuntimeEnvironment.getApplication()).getMessagesList().get(0).getFrom());
    }

    // ------------------------------------------------------------------ F4

    @Test
    public void f4_remarkAndVerificationTextGoWithTheRequest() throws Exception {
        LoginBean me = signUp(ME, PASSWORD, "alice");
        LoginBean bob = signUp("13700000002", PASSWORD, "bob");
        MainXActivity main = signIn(ME);
        AddContXActivity add = openAddContact(main);
        type(add, R.id.et_search, "13700000002");
        assertTrue(waitUntil(() -> "bob".equals(text(add, R.id.tv_mine_name))));
        add.findViewById(R.id.btn_add_contact).performClick();
        final UserDetaXActivity detail = follow(add, UserDetaXActivity.class);
        assertTrue(waitUntil(() -> "bob".equals(text(detail, R.id.tv_mine_name))));

        // remark: local only for a non-friend (from "1")
        detail.findViewById(R.id.tv_userdeta_name).performClick();
        UserDetaSetActivity remark = follow(detail, UserDetaSetActivity.class);
        Intent remarkIntent = remark.getIntent();
        assertEquals("1", remarkIntent.getStringExtra("from"));
        type(remark, R.id.edit_xsearch, "Bobby");
        clickRight(remark);
        returnResult(detail, remarkIntent, remark);
        assertEquals("Bobby", text(detail, R.id.tv_mine_name));

        // verification text
        detail.findViewById(R.id.tv_userdeta_apply).performClick();
        UserFrRemarkActivity apply = follow(detail, UserFrRemarkActivity.class);
        Intent applyIntent = apply.getIntent();
        type(apply, R.id.edit_xsearch, "I am alice");
        clickRight(apply);
        returnResult(detail, applyIntent, apply);

        detail.findViewById(R.id.btn_userdeta_add).performClick();
        assertTrue(waitUntil(() -> detail.isFinishing()));
        JSONArray bobInvites = invites(bob);
        assertEquals("I am alice", bobInvites.getJSONObject(0).getString("remark"));
        ok(send(RequestBuilderUtil.requestAgree(token(bob), id(me))));
        assertEquals("Bobby", friendRow(me, id(bob)).getString("friend_self_name"));
    }

    // ------------------------------------------------------------------ F5, F6

    /** Each name signs up and asks alice (backend request + chat invitation), before alice signs in. */
    private LoginBean[] requestsToMe(String... names) throws Exception {
        LoginBean[] users = new LoginBean[names.length + 1];
        users[0] = signUp(ME, PASSWORD, "alice");
        for (int i = 0; i < names.length; i++) {
            users[i + 1] = signUp("1370000000" + (i + 2), PASSWORD, names[i]);
            ok(send(RequestBuilderUtil.requestApplyFor(token(users[i + 1]), id(users[0]), "", "from " + names[i])));
            chatLogin(users[i + 1]);
            EMClient.getInstance().contactManager().addContact(id(users[0]), "from " + names[i]);
        }
        EMClient.getInstance().logout(true);
        return users;
    }

    private NewXFriendsActivity newFriends(MainXActivity main) throws Exception {
        ContkxlListFragment contacts = contactsTab(main);
        contacts.getView().findViewById(R.id.application_item).performClick();
        final NewXFriendsActivity screen = follow(main, NewXFriendsActivity.class);
        assertTrue(waitUntil(() -> ((RecyclerView) screen.findViewById(R.id.rl_friends_fragment)).getAdapter().getItemCount() > 0));
        return screen;
    }

    static View row(RecyclerView list, int position) throws Exception {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        waitUntil(() -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static View rowOf(RecyclerView list, String name) throws Exception {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (name.equals(((TextView) row(list, i).findViewById(R.id.name)).getText().toString())) {
                return row(list, i);
            }
        }
        throw new AssertionError("no row for " + name);
    }

    @Test
    public void f5_newFriendRequestsAreListedAndTheBadgeIsCleared() throws Exception {
        requestsToMe("bob", "carol");
        MainXActivity main = signIn(ME);
        assertEquals(2, SysMsgCacheManager.getAll());
        assertEquals(2, ((BottomBarItem) main.findViewById(R.id.bottom_item_2)).getUnreadNum());

        NewXFriendsActivity screen = newFriends(main);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rl_friends_fragment);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("carol", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("from carol", ((TextView) first.findViewById(R.id.message)).getText().toString());
        assertEquals(0, SysMsgCacheManager.getAll());
        assertEquals(0, new InviteMessgeDao(screen).getUnreadMessagesCount());

        first.findViewById(R.id.ll_parent).performClick();
        UserValiInforActivity vali = follow(screen, UserValiInforActivity.class);
        assertEquals("carol", text(vali, R.id.tv_mine_name));
        assertEquals("from carol", text(vali, R.id.tv_yzxx));
    }

    @Test
    public void f6_acceptOneRequestAndRefuseAnotherBothSidesSeeIt() throws Exception {
        LoginBean[] users = requestsToMe("bob", "carol", "dave", "erin");
        LoginBean me = users[0], bob = users[1], carol = users[2], dave = users[3], erin = users[4];
        MainXActivity main = signIn(ME);
        NewXFriendsActivity screen = newFriends(main);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rl_friends_fragment);

        // the row's own buttons: accept dave, refuse erin
        rowOf(list, "dave").findViewById(R.id.agree).performClick();
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 3));
        assertEquals(java.util.Collections.singletonList(id(dave)), friendIds(me));
        rowOf(list, "erin").findViewById(R.id.refuse).performClick();
        assertTrue(waitUntil(() -> invites(me).length() == 2));
        assertFalse(friendIds(me).contains(id(erin)));

        // accept bob on the request's own screen
        rowOf(list, "bob").findViewById(R.id.ll_parent).performClick();
        final UserValiInforActivity accept = follow(screen, UserValiInforActivity.class);
        assertEquals("bob", text(accept, R.id.tv_mine_name));
        accept.findViewById(R.id.btn_argen).performClick();
        assertTrue(waitUntil(() -> accept.isFinishing()));
        assertTrue(friendIds(me).contains(id(bob)));
        assertTrue(EMClient.getInstance().contactManager().getAllContactsFromServer().contains(id(bob)));
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 1));

        // refuse carol
        rowOf(list, "carol").findViewById(R.id.ll_parent).performClick();
        final UserValiInforActivity refuse = follow(screen, UserValiInforActivity.class);
        assertEquals("carol", text(refuse, R.id.tv_mine_name));
        refuse.findViewById(R.id.btn_unargen).performClick();
        assertTrue(waitUntil(() -> refuse.isFinishing() && screen.isFinishing()));
        assertEquals(0, invites(me).length());
        assertFalse(friendIds(me).contains(id(carol)));

        // the other sides
        assertEquals(java.util.Collections.singletonList(id(me)), friendIds(bob));
        chatLogin(bob);
        assertTrue(EMClient.getInstance().contactManager().getAllContactsFromServer().contains(id(me)));
        chatLogin(carol);
        assertFalse(EMClient.getInstance().contactManager().getAllContactsFromServer().contains(id(me)));
        assertTrue(friendIds(carol).isEmpty());
    }

    // ------------------------------------------------------------------ F7, F8

    @Test
    public void f7_friendProfileShowsNameNumberStarAndOpensChatAndSettings() throws Exception {
        LoginBean me = signUp(ME, PASSWORD, "alice");
        LoginBean bob = signUp("13700000002", PASSWORD, "bob");
        befriend(bob, me);
        ok(send(RequestBuilderUtil.requestChangStar(token(me), id(bob))));
        MainXActivity main = signIn(ME);
        UserProfileXActivity profile = profileFromContacts(main, id(bob));
        assertEquals("bob", text(profile, R.id.tv_mine_name));
        assertEquals("开心聊号:" + id(bob).substring(1), text(profile, R.id.tv_mine_num));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_user_star).getVisibility());

        settingsOf(profile);
        profile.findViewById(R.id.ll_send_message).performClick();
        assertEquals(id(bob), follow(profile, ChatActivity.class).getIntent().getStringExtra("userId"));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void f8_friendRemarkIsSavedOnTheServerAndInTheCache() throws Exception {
        LoginBean me = signUp(ME, PASSWORD, "alice");
        LoginBean bob = signUp("13700000002", PASSWORD, "bob");
        befriend(bob, me);
        MainXActivity main = signIn(ME);
        final UserProfileXActivity profile = profileFromContacts(main, id(bob));
        profile.findViewById(R.id.line_userprofilex_editname).performClick();
        final ModifyUserActivity modify = follow(profile, ModifyUserActivity.class);
        Intent started = modify.getIntent();
        assertEquals("bob", ((EditText) modify.findViewById(R.id.edit_xsearch)).getText().toString());
        type(modify, R.id.edit_xsearch, "Bobby");
        clickRight(modify);
        assertTrue(waitUntil(() -> modify.isFinishing()));
        assertEquals(23, shadowOf(modify).getResultCode());
        assertEquals("Bobby", shadowOf(modify).getResultIntent().getStringExtra("name"));
        assertEquals("Bobby", friendRow(me, id(bob)).getString("friend_self_name"));
        assertEquals("Bobby", FriendsCacheManager.getFromCache(id(bob)).getUsername());
        returnResult(profile, started, modify);
        assertEquals("Bobby", text(profile, R.id.tv_mine_name));
    }

    @Test
    public void f8_aNameWithCapitalsIsSavedAsItIs() throws Exception {
        LoginBean me = signUp(ME, PASSWORD, "alice");
        LoginBean bob = signUp("13700000002", PASSWORD, "Bob");
        befriend(bob, me);
        MainXActivity main = signIn(ME);
        UserProfileXActivity profile = profileFromContacts(main, id(bob));
        profile.findViewById(R.id.line_userprofilex_editname).performClick();
        ModifyUserActivity modify = follow(profile, ModifyUserActivity.class);
        clickRight(modify);
        assertTrue(waitUntil(() -> modify.isFinishing()));
        assertEquals("Bob", friendRow(me, id(bob)).getString("friend_self_name"));
        assertTrue(answered());
    }

    // ------------------------------------------------------------------ F9, F10, F11

    @Test
    public void f9_pinAndUnpinTheFriendsChat() throws Exception {
        LoginBean me = signUp(ME, PASSWORD, "alice");
        LoginBean bob = signUp("13700000002", PASSWORD, "bob");
        befriend(bob, me);
        MainXActivity main = signIn(ME);
        UserSetActivity set = settingsOf(profileFromContacts(main, id(bob)));
        final com.talnoria.jpzkxlim.view.SwitchButton pin = (com.talnoria.jpzkxlim.view.SwitchButton) set.findViewById(R.id.switch_one);
        assertFalse(pin.isChecked());

        pin.toggle(false);
        assertTrue(waitUntil(() -> ChatListManager.isRoof(id(bob))));
        assertEquals(id(bob), send(RequestBuilderUtil.requestTopData(token(me))).getJSONArray("data").getJSONObject(0).getString("target_id"));

        pin.toggle(false);
        assertTrue(waitUntil(() -> !ChatListManager.isRoof(id(bob))));
        assertEquals(0, send(RequestBuilderUtil.requestTopData(token(me))).getJSONArray("data").length());
    }

    @Test
    public void f10_doNotDisturbForAFriend() throws Exception {
        LoginBean me = signUp(ME, PASSWORD, "alice");
        LoginBean bob = signUp("13700000002", PASSWORD, "bob");
        befriend(bob, me);
        MainXActivity main = signIn(ME);
        UserSetActivity set = settingsOf(profileFromContacts(main, id(bob)));
        SwitchButton mute = (SwitchButton) set.findViewById(R.id.switch_two);
        assertFalse(mute.isChecked());

        mute.toggle(false);
        assertTrue(waitUntil(() -> NoDisturbChatManager.getIsNoDisturb(id(bob), 1)));
        assertEquals(1, FriendsCacheManager.getFromCache(id(bob)).getIs_shield());
        assertEquals(1, friendRow(me, id(bob)).getInt("is_shield"));

        mute.toggle(false);
        assertTrue(waitUntil(() -> !NoDisturbChatManager.getIsNoDisturb(id(bob), 1)));
        assertEquals(0, friendRow(me, id(bob)).getInt("is_shield"));
    }

    @Test
    public void f11_starMovesTheFriendToTheStarSection() throws Exception {
        LoginBean me = signUp(ME, PASSWORD, "alice");
        LoginBean bob = signUp("13700000002", PASSWORD, "bob");
        LoginBean amy = signUp("13700000003", PASSWORD, "amy");
        befriend(bob, me);
        befriend(amy, me);
        MainXActivity main = signIn(ME);
        final ContkxlListFragment contacts = contactsTab(main);
        assertTrue(waitUntil(() -> contacts.dataBeans.size() == 2));
        assertEquals(id(amy), contacts.dataBeans.get(0).getUser_id());

        UserSetActivity set = settingsOf(profileFromContacts(main, id(bob)));
        SwitchButton star = (SwitchButton) set.findViewById(R.id.switch_three);
        star.toggle(false);
        assertTrue(waitUntil(() -> FriendsCacheManager.getFromCache(id(bob)).getIs_star() == 1));
        assertEquals(1, friendRow(me, id(bob)).getInt("is_star"));
        assertTrue(waitUntil(() -> contacts.dataBeans.size() == 2 && id(bob).equals(contacts.dataBeans.get(0).getUser_id())));
        assertEquals("☆", contacts.dataBeans.get(0).getInitialLetter());

        star.toggle(false);
        assertTrue(waitUntil(() -> FriendsCacheManager.getFromCache(id(bob)).getIs_star() == 2));
        assertEquals(0, friendRow(me, id(bob)).getInt("is_star"));
        assertTrue(waitUntil(() -> id(amy).equals(contacts.dataBeans.get(0).getUser_id())));
    }

    // ------------------------------------------------------------------ F12

    @Test
    public void f12_deleteAFriendClosesTheScreensOnBothSides() throws Exception {
        LoginBean me = signUp(ME, PASSWORD, "alice");
        LoginBean bob = signUp("13700000002", PASSWORD, "bob");
        befriend(bob, me);
        MainXActivity main = signIn(ME);
        final UserProfileXActivity profile = profileFromContacts(main, id(bob));
        final UserSetActivity set = settingsOf(profile);
        set.findViewById(R.id.rl_switch_userdele).performClick();
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof PublicDialog);
        confirm(dialog);
        assertTrue(waitUntil(() -> set.isFinishing() && profile.isFinishing()));
        assertTrue(friendIds(me).isEmpty());
        assertTrue(friendIds(bob).isEmpty());
        assertNull(FriendsCacheManager.getFromCache(id(bob)));
        assertFalse(EMClient.getInstance().contactManager().getAllContactsFromServer().contains(id(bob)));
    }

    @Test
    public void f12_theDeletedFriendIsToldAndTheirChatCloses() throws Exception {
        LoginBean me = signUp(ME, PASSWORD, "alice");
        LoginBean bob = signUp("13700000002", PASSWORD, "bob");
        befriend(bob, me);
        MainXActivity main = signIn(ME);
        // alice has the chat with bob open
        Intent chatIntent = new Intent(main, ChatActivity.class).putExtra("userId", id(bob)).putExtra("chatType", 1);
        final ChatActivity chat = open(ChatActivity.class, chatIntent);
        assertEquals(chat, ChatActivity.activityInstance);

        // bob deletes alice on his phone
        ok(send(RequestBuilderUtil.requestDelFriend(token(bob), id(me))));
        assertTrue(waitUntil(() -> chat.isFinishing()));
        assertTrue(waitUntil(() -> ("bob" + main.getString(R.string.have_you_removed)).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(friendIds(me).isEmpty());
    }

    // ------------------------------------------------------------------ F13

    @Test
    public void f13_massMessageFromTheMeTabReachesThePickedFriends() throws Exception {
        LoginBean me = signUp(ME, PASSWORD, "alice");
        LoginBean bob = signUp("13700000002", PASSWORD, "bob");
        LoginBean carol = signUp("13700000003", PASSWORD, "carol");
        LoginBean dave = signUp("13700000004", PASSWORD, "dave");
        befriend(bob, me);
        befriend(carol, me);
        befriend(dave, me);
        MainXActivity main = signIn(ME);
        assertTrue(waitUntil(() -> FriendsCacheManager.getAll().size() == 3));

        main.findViewById(R.id.bottom_item_3).performClick();
        idle();
        fragment(main, SettingskxlFragment.class).getView().findViewById(R.id.ll_auxiliary_function).performClick();
        AuxiliaryActivity aux = follow(main, AuxiliaryActivity.class);
        clickText(aux, "群发消息");
        final WholeActivity whole = follow(aux, WholeActivity.class);
        final RecyclerView list = (RecyclerView) whole.findViewById(R.id.rv_pick);
        assertTrue(waitUntil(() -> itemRows(list).size() == 3));

        // select all, then search "car" and untick carol
        whole.findViewById(R.id.tv_whole_all).performClick();
        assertEquals("取消", text(whole, R.id.tv_whole_all));
        type(whole, R.id.edit_xsearch, "car");
        assertEquals(1, itemRows(list).size());
        row(list, itemRows(list).get(0)).performClick();
        type(whole, R.id.edit_xsearch, "");
        assertEquals(3, itemRows(list).size());
        assertEquals("全选", text(whole, R.id.tv_whole_all));

        clickRight(whole);
        final AllMsgActivity compose = follow(whole, AllMsgActivity.class);
        idle();
        type(compose, R.id.et_allmsg_content, "party at eight");
        compose.findViewById(R.id.btn_allmsg_send).performClick();
        assertTrue(waitUntil(() -> compose.isFinishing()));
        // no copy left in alice's own chats
        EMConversation own = EMClient.getInstance().chatManager().getConversation(id(bob));
        assertTrue(own == null || own.getAllMessages().isEmpty());

        for (LoginBean friend : new LoginBean[]{bob, dave}) {
            chatLogin(friend);
            EMConversation got = EMClient.getInstance().chatManager().getConversation(id(me));
            assertNotNull(got);
            assertEquals("party at eight", AesUtils.I().decryptI(((EMTextMessageBody) got.getLastMessage().getBody()).getMessage()));
        }
        chatLogin(carol);
        assertNull(EMClient.getInstance().chatManager().getConversation(id(me)));

        // alice's other device: the roamed copy to bob is removed by the AllMsg command
        chatLogin(me);
        EMClient.getInstance().chatManager().fetchHistoryMessages(id(bob), EMConversation.EMConversationType.Chat, 20, "");
        final EMConversation roamed = EMClient.getInstance().chatManager().getConversation(id(bob));
        assertEquals(1, roamed.getAllMessages().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(waitUntil(() -> roamed.getAllMessages().isEmpty()));
    }

    // ------------------------------------------------------------------ G1

    @Test
    public void g1_reportAFriendFromTheirSettings() throws Exception {
        LoginBean me = signUp(ME, PASSWORD, "alice");
        LoginBean bob = signUp("13700000002", PASSWORD, "bob");
        befriend(bob, me);
        MainXActivity main = signIn(ME);
        UserSetActivity set = settingsOf(profileFromContacts(main, id(bob)));
        set.findViewById(R.id.rl_switch_report).performClick();
        final ReportActivity report = follow(set, ReportActivity.class);
        report.findViewById(R.id.line_report_one).performClick();
        report.findViewById(R.id.line_report_three).performClick();
        type(report, R.id.edit_report, "spam links");
        report.findViewById(R.id.tv_report).performClick();
        assertTrue(waitUntil(() -> report.isFinishing()));
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> reports = BackendServer.reports();
        assertEquals(1, reports.size());
        assertEquals(id(me), reports.get(0).get("user_id"));
        assertEquals(id(bob), reports.get(0).get("by_inform_id"));
        assertEquals("1", reports.get(0).get("inform_type"));
        assertEquals("1,3", reports.get(0).get("information"));
        assertEquals("spam links", reports.get(0).get("other_information"));
    }
}
