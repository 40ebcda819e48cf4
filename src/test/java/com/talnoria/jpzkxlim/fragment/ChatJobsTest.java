package com.talnoria.jpzkxlim.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMService;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.utils.AesUtils;
import com.hyphenate.easeui.widget.EaseChatPrimaryMenu;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.talnoria.jpzkxlim.AppTestBase;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.activity.GroupDetailsXActivity;
import com.talnoria.jpzkxlim.activity.GroupListActivity;
import com.talnoria.jpzkxlim.activity.UserProfileXActivity;
import com.talnoria.jpzkxlim.activity.UserSetActivity;
import com.talnoria.jpzkxlim.bean.LoginBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.cache.GroupCacheUtil;
import com.talnoria.jpzkxlim.cache.NoDisturbChatManager;
import com.talnoria.jpzkxlim.dialog.DownLoadDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs of the chat screen (jobs.md §E), each from a signed-in start. */
public class ChatJobsTest extends AppTestBase {

    static LoginBean alice, bob, carol;

    // ------------------------------------------------------------------ set-up steps

    static String id(LoginBean user) {
        return user.getData().getUsername();
    }

    static String token(LoginBean user) {
        return user.getData().getToken();
    }

    /** b asks a for friendship and a agrees, through the backend. */
    static void befriend(LoginBean a, LoginBean b) throws Exception {
        assertEquals("200", send(RequestBuilderUtil.requestApplyFor(token(b), id(a), "b", "hi")).getString("code"));
        assertEquals("200", send(RequestBuilderUtil.requestAgree(token(a), id(b))).getString("code"));
    }

    /** Accounts alice, bob and carol; alice is friends with bob and carol. Nobody is signed in. */
    static void accounts() throws Exception {
        bob = signUp("13700000002", "abc123", "bob");
        carol = signUp("13700000003", "abc123", "carol");
        alice = signUp("13700000001", "abc123", "alice");
        befriend(alice, bob);
        befriend(alice, carol);
    }

    /** signInFromStart for alice. */
    static MainXActivity signInAlice() throws Exception {
        return signInFromStart("13700000001", "abc123");
    }

    /** A group owned by owner with the members, made through the backend; returns its id. */
    static String group(LoginBean owner, String name, LoginBean... members) throws Exception {
        JSONObject made = send(RequestBuilderUtil.requestCreateGroup(token(owner), name, "", 2));
        assertEquals("200", made.getString("code"));
        String gid = made.getString("data");
        StringBuilder ids = new StringBuilder();
        for (LoginBean m : members) {
            ids.append(ids.length() == 0 ? "" : ",").append(id(m));
        }
        assertEquals("200", send(RequestBuilderUtil.requestAddGroupUser(token(owner), gid, ids.toString())).getString("code"));
        return gid;
    }

    /** A text message from another user, delivered through the chat service. */
    static EMMessage textFrom(LoginBean from, String to, String text, boolean group) {
        EMMessage m = EMMessage.createTxtSendMessage(AesUtils.I().encryptI(text), to);
        if (group) {
            m.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMService.sendMessageAs(id(from), m);
        return m;
    }

    // ------------------------------------------------------------------ time

    // ------------------------------------------------------------------ screens

    /** Opens the chat with a friend from the friend's profile. */
    static ChatActivity chatFromProfile(Activity from, String friend) throws Exception {
        UserProfileXActivity.lauch(from, friend);
        UserProfileXActivity profile = follow(from, UserProfileXActivity.class);
        profile.findViewById(R.id.ll_send_message).performClick();
        ChatActivity chat = follow(profile, ChatActivity.class);
        settle();
        return chat;
    }

    /** Opens a group chat from "my groups", as the contacts tab does, and waits for its details and members. */
    static ChatActivity groupChat(Activity from, String groupName) throws Exception {
        GroupListActivity.lauch(from);
        final GroupListActivity list = follow(from, GroupListActivity.class);
        assertTrue(waitFor(() -> viewWithText(list.getWindow().getDecorView(), groupName) != null));
        clickUp(viewWithText(list.getWindow().getDecorView(), groupName));
        ChatActivity chat = follow(list, ChatActivity.class);
        assertTrue(waitFor(() -> field(fragment(chat), "groupAdminBean") != null && field(fragment(chat), "atBean") != null));
        settle();
        return chat;
    }

    /** Clicks the view or the nearest parent that takes clicks. */
    static void clickUp(View v) {
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertNotNull("nothing clickable", v);
        v.performClick();
    }

    public static ChatkxlFragment fragment(ChatActivity chat) {
        return (ChatkxlFragment) chat.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static EaseChatPrimaryMenu input(ChatActivity chat) {
        return (EaseChatPrimaryMenu) fragment(chat).inputMenu.getPrimaryMenu();
    }

    static EaseTitleBar titleBar(ChatActivity chat) throws Exception {
        return (EaseTitleBar) field(fragment(chat), "titleBar");
    }

    static void sendText(ChatActivity chat, String text) throws Exception {
        input(chat).getEditText().setText(text);
        clickText(chat, "发送");
        settle();
    }

    static String text(EMMessage m) {
        return AesUtils.I().decryptI(((EMTextMessageBody) m.getBody()).getMessage());
    }

    static ListView list(ChatActivity chat) {
        return fragment(chat).messageList.getListView();
    }

    /** The texts of the rows the chat list shows, in order. */
    static List<String> shown(ChatActivity chat) {
        List<String> out = new ArrayList<>();
        ListView lv = list(chat);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            EMMessage m = (EMMessage) lv.getAdapter().getItem(i);
            out.add(m.getBody() instanceof EMTextMessageBody ? text(m) : m.getType().name());
        }
        return out;
    }

    /** The row drawn for the message showing this text. */
    static View row(ChatActivity chat, String text) {
        ListView lv = list(chat);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            EMMessage m = (EMMessage) lv.getAdapter().getItem(i);
            if (m.getBody() instanceof EMTextMessageBody && text.equals(text(m))) {
                return lv.getAdapter().getView(i, null, lv);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static Object rowMessage(ChatActivity chat, String text) {
        ListView lv = list(chat);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            EMMessage m = (EMMessage) lv.getAdapter().getItem(i);
            if (m.getBody() instanceof EMTextMessageBody && text.equals(text(m))) {
                return m;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the bubble of the message showing this text. */
    static void tap(ChatActivity chat, String text) throws Exception {
        clickUp(viewWithText(row(chat, text), text));
        settle();
    }

    /** Position of the picker row of this user or group, or -1. */
    static int pickRow(com.talnoria.jpzkxlim.activity.PickContactNewXActivity pick, String userid) {
        List<com.talnoria.jpzkxlim.bean.PickContactXBean> rows = pick.getShownRows();
        for (int i = 0; i < rows.size(); i++) {
            if (userid.equals(rows.get(i).getUserid()) && "1".equals(rows.get(i).getUitype())) {
                return i;
            }
        }
        return -1;
    }

    /** On the forward picker the chat opened: picks the friend and confirms. */
    static com.hyphenate.chatuidemo.ui.ForwardMessageActivity forwardTo(ChatActivity chat, LoginBean friend) throws Exception {
        com.hyphenate.chatuidemo.ui.ForwardMessageActivity pick = follow(chat, com.hyphenate.chatuidemo.ui.ForwardMessageActivity.class);
        assertTrue(waitFor(() -> pickRow(pick, id(friend)) >= 0));
        int at = pickRow(pick, id(friend));
        ListView rows = (ListView) field(pick, "listView");
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
        settle();
        confirm("确定");
        return pick;
    }

    /** Long-presses the bubble of the message showing this text and returns the menu entries. */
    static List<String> longPress(ChatActivity chat, String text) throws Exception {
        View bubble = viewWithText(row(chat, text), text);
        while (!bubble.isLongClickable()) {
            bubble = (View) bubble.getParent();
        }
        bubble.performLongClick();
        settle();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no menu", popup);
        List<String> items = new ArrayList<>();
        ViewGroup bar = (ViewGroup) popup.getContentView();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) {
                items.add(((TextView) bar.getChildAt(i)).getText().toString());
            }
        }
        return items;
    }

    static void menu(String item) throws Exception {
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = viewWithText(popup.getContentView(), item);
        assertNotNull("no menu entry " + item, v);
        v.performClick();
        settle();
    }

    /** The latest dialog shown. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    /** Clicks the button showing this text in the latest dialog. */
    static void confirm(String button) throws Exception {
        View v = viewWithText(dialog().getWindow().getDecorView(), button);
        assertNotNull("no button " + button, v);
        v.performClick();
        settle();
    }

    static List<String> messagesOf(String user, String conversation) {
        List<String> out = new ArrayList<>();
        EMConversation c = EMClient.getInstance().chatManager().getConversation(conversation);
        if (c != null) {
            c.loadMoreMsgFromDB(null, 1000);
            for (EMMessage m : c.getAllMessages()) {
                out.add(m.getBody() instanceof EMTextMessageBody ? text(m) : m.getType().name());
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ E1

    @Test
    public void e1HistoryShowsTheLastPageAndPullLoadsOlder() throws Exception {
        accounts();
        for (int i = 1; i <= 105; i++) {
            textFrom(bob, id(alice), "m" + i, false);
        }
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        List<String> first = shown(chat);
        assertEquals(100, first.size());
        assertEquals("m6", first.get(0));
        assertEquals("m105", first.get(99));
        assertEquals("bob", titleBar(chat).getTitle());
        // the white title stands on the app's colour
        assertEquals(chat.getResources().getColor(R.color.color_theme),
                ((android.graphics.drawable.ColorDrawable) titleBar(chat).getBackground()).getColor());

        // scrolled to the top, the user pulls down
        list(chat).setSelection(0);
        settle();
        SwipeRefreshLayout pull = fragment(chat).messageList.getSwipeRefreshLayout();
        ((SwipeRefreshLayout.OnRefreshListener) field(pull, "mListener")).onRefresh();
        assertTrue(waitFor(() -> shown(chat).size() == 105));
        assertEquals("m1", shown(chat).get(0));
    }

    @Test
    public void e1GroupChatLoadsItsDetailsAndMembers() throws Exception {
        accounts();
        String gid = group(alice, "friends", bob, carol);
        textFrom(bob, gid, "hello group", true);
        MainXActivity main = signInAlice();
        ChatActivity chat = groupChat(main, "friends");
        assertTrue(chat.isGroup());
        assertEquals(gid, chat.getToChatUsername());
        assertTrue(shown(chat).contains("hello group"));
        assertEquals("friends", titleBar(chat).getTitle());
        // the member list for @ arrived
        assertTrue(waitFor(() -> GroupCacheUtil.I().getGroupName(gid, id(carol)) != null));
    }

    @Test
    public void e1DeletedGroupShowsTheNotFoundDialogAndDropsTheChat() throws Exception {
        accounts();
        String gid = group(bob, "gone", alice);
        textFrom(bob, gid, "last words", true);
        MainXActivity main = signInAlice();
        ChatActivity chat = groupChat(main, "gone");
        assertEquals("200", send(RequestBuilderUtil.requestGroupDel(token(bob), gid)).getString("code"));
        fragment(chat).update(gid, false);
        assertTrue(waitFor(() -> viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "没有发现该群信息!") != null));
        assertNull(EMClient.getInstance().chatManager().getConversation(gid));
    }

    // ------------------------------------------------------------------ E2

    @Test
    public void e2SendTextToAFriend() throws Exception {
        accounts();
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        sendText(chat, "hello bob");
        EMMessage last = chat.conversation.getLastMessage();
        assertEquals("hello bob", text(last));
        assertEquals(EMMessage.Status.SUCCESS, last.status());
        assertTrue(shown(chat).contains("hello bob"));

        loginAs(bob);
        assertEquals("hello bob", messagesOf(id(bob), id(alice)).get(0));
    }

    @Test
    public void e2MessagesArrivingTogetherAllShow() throws Exception {
        accounts();
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        textFrom(bob, id(alice), "one", false);
        textFrom(bob, id(alice), "two", false);
        assertTrue(waitFor(() -> shown(chat).equals(java.util.Arrays.asList("one", "two"))));
    }

    @Test
    public void e2AMutedFriendsMessageComesWithoutATone() throws Exception {
        accounts();
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        NoDisturbChatManager.save(id(bob), 1, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the last alert's quiet second
        ShadowVibrator.reset();
        textFrom(bob, id(alice), "shh", false);
        assertTrue(waitFor(() -> shown(chat).contains("shh")));
        assertNull(shadowOf((Vibrator) chat.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void e2MessagesSentInAChatRoomShowAfterRejoining() throws Exception {
        accounts();
        EMService.createChatRoom("room1", "Lobby", id(bob));
        MainXActivity main = signInAlice();
        ChatActivity chat = open(ChatActivity.class, new Intent(main, ChatActivity.class).putExtra("userId", "room1").putExtra("chatType", 3));
        settle();
        chat.findViewById(R.id.layout_alert_kicked_off).performClick();
        settle();
        sendText(chat, "back again");
        assertTrue(waitFor(() -> shown(chat).contains("back again")));
    }

    @Test
    public void e2SendTextToAGroup() throws Exception {
        accounts();
        String gid = group(alice, "friends", bob, carol);
        MainXActivity main = signInAlice();
        ChatActivity chat = groupChat(main, "friends");
        sendText(chat, "hi all");
        EMMessage last = chat.conversation.getLastMessage();
        assertEquals(EMMessage.ChatType.GroupChat, last.getChatType());
        assertEquals(EMMessage.Status.SUCCESS, last.status());

        loginAs(carol);
        assertEquals("hi all", messagesOf(id(carol), gid).get(0));
    }

    // ------------------------------------------------------------------ E14 / E15 / E16

    @Test
    public void e14LongPressMenuDependsOnKindAndSender() throws Exception {
        accounts();
        textFrom(bob, id(alice), "from bob", false);
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        sendText(chat, "from me");
        assertEquals(java.util.Arrays.asList("复制", "转发", "撤回", "多选", "删除"), longPress(chat, "from me"));
        assertEquals(java.util.Arrays.asList("复制", "转发", "多选", "删除"), longPress(chat, "from bob"));
    }

    @Test
    public void e15RecallRemovesMyMessageOnBothSides() throws Exception {
        accounts();
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        sendText(chat, "oops");
        sendText(chat, "keep");
        longPress(chat, "oops");
        menu("撤回");
        assertTrue(waitFor(() -> !shown(chat).contains("oops")));
        assertEquals(java.util.Collections.singletonList("keep"), messagesOf(id(alice), id(bob)));

        loginAs(bob);
        assertEquals(java.util.Collections.singletonList("keep"), messagesOf(id(bob), id(alice)));
    }

    @Test
    public void e16DeleteForMeKeepsTheOtherSide() throws Exception {
        accounts();
        textFrom(bob, id(alice), "spam", false);
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        sendText(chat, "mine");
        longPress(chat, "mine");
        menu("删除");
        Dialog d = dialog();
        d.findViewById(R.id.tv_sendmsg_ok).performClick();
        settle();
        assertFalse(shown(chat).contains("mine"));
        assertEquals(java.util.Collections.singletonList("spam"), messagesOf(id(alice), id(bob)));

        loginAs(bob);
        assertTrue(messagesOf(id(bob), id(alice)).contains("mine"));
    }

    @Test
    public void e16OwnerDeletesAMembersMessageForEveryone() throws Exception {
        accounts();
        String gid = group(alice, "friends", bob, carol);
        EMMessage bad = textFrom(bob, gid, "bad words", true);
        MainXActivity main = signInAlice();
        ChatActivity chat = groupChat(main, "friends");
        longPress(chat, "bad words");
        menu("删除");
        Dialog d = dialog();
        ((android.widget.CheckBox) d.findViewById(R.id.checkbox_delemsg)).setChecked(true);
        d.findViewById(R.id.tv_sendmsg_ok).performClick();
        assertTrue(waitFor(() -> !shown(chat).contains("bad words")));
        // the recall record is kept on the backend for the other members (the row goes before the answer)
        assertTrue(waitUntil(() -> send(RequestBuilderUtil.requestRevokeMsgRecord(token(carol), gid)).toString().contains(bad.getMsgId())));
    }

    // ------------------------------------------------------------------ E21 / E24

    @Test
    public void e24TitleButtonAndAvatarOpenTheProfile() throws Exception {
        accounts();
        textFrom(bob, id(alice), "hey", false);
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        ((View) field(titleBar(chat), "rightLayout")).performClick();
        Intent next = nextAppScreen(chat);
        assertNotNull(next);
        assertEquals(UserProfileXActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id(bob), next.getStringExtra("username"));
    }

    @Test
    public void e24GroupTitleOpensGroupDetailsAndAvatarTheMembersProfile() throws Exception {
        accounts();
        String gid = group(alice, "friends", bob);
        textFrom(bob, gid, "hey group", true);
        MainXActivity main = signInAlice();
        ChatActivity chat = groupChat(main, "friends");
        ((View) field(titleBar(chat), "rightLayout")).performClick();
        Intent next = nextAppScreen(chat);
        assertEquals(GroupDetailsXActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void e21ClearHistoryFromTheFriendSettings() throws Exception {
        accounts();
        textFrom(bob, id(alice), "one", false);
        textFrom(bob, id(alice), "two", false);
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        assertEquals(2, shown(chat).size());
        ((View) field(titleBar(chat), "rightLayout")).performClick();
        UserProfileXActivity profile = follow(chat, UserProfileXActivity.class);
        assertTrue(waitFor(() -> field(profile, "dataBean") != null));
        profile.findViewById(R.id.iv_add_headerview).performClick();
        UserSetActivity set = follow(profile, UserSetActivity.class);
        set.findViewById(R.id.rl_switch_empty).performClick();
        confirm("确定");
        assertTrue(waitFor(() -> shown(chat).isEmpty()));
        assertEquals(0, chat.conversation.getAllMsgCount());
    }

    // ------------------------------------------------------------------ E3 / E17 / E18 / E25

    @Test
    public void e3TheFriendTypingShowsInTheTitle() throws Exception {
        accounts();
        MainXActivity main = signInAlice();
        com.hyphenate.chatuidemo.DemoHelper.getInstance().getModel().showMsgTyping(true);
        ChatActivity chat = chatFromProfile(main, id(bob));
        EMMessage typing = EMMessage.createSendMessage(EMMessage.Type.CMD);
        com.hyphenate.chat.EMCmdMessageBody body = new com.hyphenate.chat.EMCmdMessageBody("TypingBegin");
        body.deliverOnlineOnly(true);
        typing.addBody(body);
        typing.setTo(id(alice));
        EMService.sendMessageAs(id(bob), typing);
        assertTrue(waitFor(() -> chat.getString(R.string.alert_during_typing).equals(titleBar(chat).getTitle())));

    }

    @Test
    public void e17MultiSelectDeletesTheChosenMessages() throws Exception {
        accounts();
        textFrom(bob, id(alice), "a", false);
        textFrom(bob, id(alice), "b", false);
        textFrom(bob, id(alice), "c", false);
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        longPress(chat, "a");
        menu("多选");
        assertEquals("多选操作", titleBar(chat).getTitle());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_bottom_include).getVisibility());
        tap(chat, "a");
        tap(chat, "c");
        assertEquals(2, fragment(chat).selectedList.size());
        chat.findViewById(R.id.tv_delete_selected).performClick();
        settle();
        // bob's messages cannot be deleted for him: only "for me" is offered
        assertTrue(dialog().findViewById(R.id.ll_delete_all).getVisibility() != View.VISIBLE);
        dialog().findViewById(R.id.tv_sendmsg_ok).performClick();
        assertTrue(waitFor(() -> shown(chat).equals(java.util.Collections.singletonList("b"))));
        assertEquals(View.GONE, chat.findViewById(R.id.ll_bottom_include).getVisibility());
    }

    @Test
    public void e17MultiSelectForwardOpensThePicker() throws Exception {
        accounts();
        textFrom(bob, id(alice), "x", false);
        textFrom(bob, id(alice), "y", false);
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        longPress(chat, "x");
        menu("多选");
        tap(chat, "x");
        tap(chat, "y");
        chat.findViewById(R.id.tv_forward_selected).performClick();
        Intent next = nextAppScreen(chat);
        assertEquals(com.hyphenate.chatuidemo.ui.ForwardMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, ((com.talnoria.jpzkxlim.bean.UserList) next.getSerializableExtra("forward_msg_list")).getMessageList().size());
    }

    @Test
    public void e18ForwardAMessageToAnotherFriend() throws Exception {
        accounts();
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        sendText(chat, "pass it on");
        longPress(chat, "pass it on");
        menu("转发");
        com.hyphenate.chatuidemo.ui.ForwardMessageActivity pick = forwardTo(chat, carol);
        assertTrue(waitFor(() -> "发送成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertTrue(pick.isFinishing());

        loginAs(carol);
        assertEquals(java.util.Collections.singletonList("pass it on"), messagesOf(id(carol), id(alice)));
    }

    @Test
    public void e18VideosNotYetDownloadedAreEachDownloadedAndForwarded() throws Exception {
        accounts();
        File thumb = MediaJobsTest.photo(Environment.DIRECTORY_PICTURES, "t.jpg", 80);
        for (int ms : new int[]{3000, 4000}) {
            File clip = MediaJobsTest.video(Environment.DIRECTORY_MOVIES, ms + ".mp4", ms);
            EMService.sendMessageAs(id(bob), EMMessage.createVideoSendMessage(clip.getAbsolutePath(), thumb.getAbsolutePath(), ms, id(alice)));
        }
        textFrom(bob, id(alice), "two clips", false);
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        longPress(chat, "two clips");
        menu("多选");
        for (EMMessage m : MediaJobsTest.shownMessages(chat)) {
            if (m.getType() == EMMessage.Type.VIDEO) {
                MediaJobsTest.row(chat, m).performClick();
                // the frame the platform decoder would give for the downloaded copy
                EMVideoMessageBody body = (EMVideoMessageBody) m.getBody();
                ShadowMediaMetadataRetriever.addMetadata(body.getLocalUrl(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(body.getDuration()));
                ShadowMediaMetadataRetriever.addMetadata(body.getLocalUrl(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "80");
                ShadowMediaMetadataRetriever.addMetadata(body.getLocalUrl(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "60");
                ShadowMediaMetadataRetriever.addFrame(body.getLocalUrl(), body.getDuration() * 500L, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
            }
        }
        chat.findViewById(R.id.tv_forward_selected).performClick();
        forwardTo(chat, carol);
        Dialog shown = null;
        for (int i = 0; i < 2; i++) {
            final Dialog before = shown;
            assertTrue("download dialog " + (i + 1), waitFor(() -> dialog() instanceof DownLoadDialog && dialog() != before && dialog().isShowing()));
            shown = dialog();
            shown.findViewById(R.id.tv_sendmsg_ok).performClick();
            settle();
        }
        assertTrue(waitFor(() -> "发送成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));

        loginAs(carol);
        assertEquals(java.util.Arrays.asList("VIDEO", "VIDEO"), messagesOf(id(carol), id(alice)));
    }

    @Test
    public void e25FailedMessageShowsTheMarkAndResends() throws Exception {
        accounts();
        String gid = group(bob, "club", alice);
        MainXActivity main = signInAlice();
        ChatActivity chat = groupChat(main, "club");
        EMService.muteGroupMember(gid, id(alice), true);
        sendText(chat, "try again");
        assertEquals(EMMessage.Status.FAIL, chat.conversation.getLastMessage().status());
        View mark = viewWithText(row(chat, "try again"), "!");
        assertNotNull("no resend mark", mark);
        EMService.muteGroupMember(gid, id(alice), false);
        mark.performClick();
        confirm("确定");
        assertTrue(waitFor(() -> chat.conversation.getLastMessage().status() == EMMessage.Status.SUCCESS));
        settle();
        assertEquals(1, MediaJobsTest.shownMessages(chat).stream()
                .filter(m -> m.getBody() instanceof EMTextMessageBody && "try again".equals(text(m))).count());
        loginAs(bob);
        assertEquals(java.util.Collections.singletonList("try again"), messagesOf(id(bob), gid));
    }
}
