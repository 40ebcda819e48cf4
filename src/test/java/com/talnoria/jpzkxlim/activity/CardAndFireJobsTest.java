package com.talnoria.jpzkxlim.activity;

import static com.talnoria.jpzkxlim.activity.ContactJobsTest.befriend;
import static com.talnoria.jpzkxlim.activity.ContactJobsTest.chatLogin;
import static com.talnoria.jpzkxlim.activity.ContactJobsTest.friendRow;
import static com.talnoria.jpzkxlim.activity.ContactJobsTest.id;
import static com.talnoria.jpzkxlim.activity.ContactJobsTest.ok;
import static com.talnoria.jpzkxlim.activity.ContactJobsTest.profileFromContacts;
import static com.talnoria.jpzkxlim.activity.ContactJobsTest.settingsOf;
import static com.talnoria.jpzkxlim.activity.ContactJobsTest.signIn;
import static com.talnoria.jpzkxlim.activity.ContactJobsTest.token;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.utils.AesUtils;
import com.talnoria.jpzkxlim.AppTestBase;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.ContXBean;
import com.talnoria.jpzkxlim.bean.LoginBean;
import com.talnoria.jpzkxlim.fragment.ChatListFragment;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.view.SwitchButton;
import com.talnoria.jpzkxlim.widget.ChatXInputMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs E11, E12 (business cards) and E19 (burn after reading), from the app's start. */
public class CardAndFireJobsTest extends AppTestBase {

    static final String ALICE = "13700000001", BOB = "13700000002", CAROL = "13700000003";
    LoginBean alice, bob, carol;

    /** alice, bob and carol; alice is friends with bob and carol. */
    void accounts() throws Exception {
        alice = signUp(ALICE, "abc123", "alice");
        bob = signUp(BOB, "abc123", "bob");
        carol = signUp(CAROL, "abc123", "carol");
        befriend(bob, alice);
        befriend(carol, alice);
    }

    // ChatJobsTest's helpers are package-private to com.talnoria.jpzkxlim.fragment; this class
    // uses ContactJobsTest's (same package) and keeps the few chat ones it needs below.

    /** The chat started from a screen, kept under its controller so that the test can leave it. */
    static ActivityController<ChatActivity> chatStartedFrom(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        assertTrue(waitUntil(() -> (started[0] = ContactJobsTest.startedScreen(from)) != null));
        assertEquals(ChatActivity.class.getName(), started[0].getComponent().getClassName());
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, started[0]).setup();
        for (int i = 0; i < 20; i++, Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the chat's delayed start-up work
        }
        return chat;
    }

    /** The friend's profile (contacts tab) -> "send message" -> the chat. */
    static ActivityController<ChatActivity> chatWith(MainXActivity main, String friend) throws Exception {
        UserProfileXActivity profile = profileFromContacts(main, friend);
        profile.findViewById(R.id.ll_send_message).performClick();
        return chatStartedFrom(profile);
    }

    /** Leaves the chat: back, then the screen goes away. */
    static void leave(ActivityController<ChatActivity> chat) throws Exception {
        chat.get().onBackPressed();
        chat.pause().stop().destroy();
        idle();
    }

    static ListView list(ChatActivity chat) throws Exception {
        return ((com.talnoria.jpzkxlim.view.chatxview.BaseXChatMessageList) field(fragment(chat), "messageList")).getListView();
    }

    /** The row drawn for the first message the test accepts. */
    static View row(ChatActivity chat, java.util.function.Predicate<EMMessage> which) throws Exception {
        ListView lv = list(chat);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (which.test((EMMessage) lv.getAdapter().getItem(i))) {
                return lv.getAdapter().getView(i, null, lv);
            }
        }
        throw new AssertionError("no such row");
    }

    static boolean isCard(EMMessage m) {
        return "EMRectiveCardID".equals(m.getStringAttribute("type", ""));
    }

    /** A message's text (placeholders are plain, other texts encrypted); null for none. */
    static String text(EMMessage m) {
        String body = m == null ? null : ((EMTextMessageBody) m.getBody()).getMessage();
        return m == null || m.getBooleanAttribute("message_recall", false) ? body : AesUtils.I().decryptI(body);
    }

    static void sendText(ChatActivity chat, String text) throws Exception {
        ((ChatXInputMenu) field(fragment(chat), "inputMenu")).getPrimaryMenu().getEditText().setText(text);
        clickText(chat, "发送");
        waitFor(() -> chat.conversation.getLastMessage() != null && chat.conversation.getLastMessage().status() == EMMessage.Status.SUCCESS);
    }

    static View up(View v) {
        return v.hasOnClickListeners() ? v : up((View) v.getParent());
    }

    /** The friend's profile -> settings -> "send card": the card screen with its friends loaded. */
    static CardActivity cardScreen(MainXActivity main, String of) throws Exception {
        UserSetActivity set = settingsOf(profileFromContacts(main, of));
        set.findViewById(R.id.line_userset_cardsend).performClick();
        CardActivity card = follow(set, CardActivity.class);
        assertTrue(waitFor(() -> ((ListView) card.findViewById(R.id.list)).getAdapter().getCount() > 0));
        return card;
    }

    /** E11's steps: the card screen, pick the receiver, confirm. */
    static CardActivity sendCard(MainXActivity main, String of, String toName) throws Exception {
        CardActivity card = cardScreen(main, of);
        ListView rows = (ListView) card.findViewById(R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (toName.equals(((ContXBean.DataBean) rows.getAdapter().getItem(i)).getTarget_user_nickname())) {
                shadowOf(rows).performItemClick(i);
            }
        }
        View send = viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发送");
        assertNotNull("no confirm dialog", send);
        send.performClick();
        return card;
    }

    // ------------------------------------------------------------------ E11, E12

    @Test
    public void e11SendBobsCardToCarolFromBobsSettings() throws Exception {
        accounts();
        MainXActivity main = signIn(ALICE);
        CardActivity card = sendCard(main, id(bob), "carol");
        assertTrue(waitFor(() -> card.isFinishing()));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        EMMessage sent = EMClient.getInstance().chatManager().getConversation(id(carol)).getLastMessage();
        assertEquals("[名片]", ((EMTextMessageBody) sent.getBody()).getMessage());
        assertEquals(id(bob), sent.getStringAttribute("sendCardID", ""));
        assertTrue(sent.getIntAttribute("isFired", 0) != 1);

        chatLogin(carol);
        EMMessage got = EMClient.getInstance().chatManager().getConversation(id(alice)).getLastMessage();
        assertTrue(isCard(got));
        assertEquals(id(bob), got.getStringAttribute("sendCardID", ""));
        assertEquals("bob", got.getStringAttribute("username", ""));
    }

    @Test
    public void e12OpenAReceivedCardFriendProfileOrStrangerDetails() throws Exception {
        accounts();
        MainXActivity main = signIn(ALICE);
        CardActivity card = sendCard(main, id(bob), "carol");
        assertTrue(waitFor(() -> card.isFinishing()));

        // alice taps the card she sent: bob is her friend
        ActivityController<ChatActivity> mine = chatWith(main, id(carol));
        up(viewWithText(row(mine.get(), CardAndFireJobsTest::isCard), "bob")).performClick();
        assertEquals(id(bob), follow(mine.get(), UserProfileXActivity.class).getIntent().getStringExtra("username"));

        // carol gets the card drawn as a card row; bob is a stranger to her
        MainXActivity carolsMain = signIn(CAROL);
        ActivityController<ChatActivity> hers = chatWith(carolsMain, id(alice));
        View cardRow = row(hers.get(), CardAndFireJobsTest::isCard);
        assertNotNull(viewWithText(cardRow, "个人名片"));
        up(viewWithText(cardRow, "bob")).performClick();
        Intent details = follow(hers.get(), UserDetaXActivity.class).getIntent();
        assertEquals(id(bob), details.getStringExtra("username"));
        assertEquals(5, details.getIntExtra("addtype", 0));
    }

    // ------------------------------------------------------------------ E19

    static View banner(ActivityController<ChatActivity> chat) {
        return chat.get().findViewById(R.id.line_chatlist_fire);
    }

    /** The last-message text of a conversation's row in the chat list. */
    static String listText(MainXActivity main, String conversation) {
        ChatListFragment list = ContactJobsTest.fragment(main, ChatListFragment.class);
        list.refresh();
        ContactJobsTest.layOut(main);
        for (int i = 0; i < list.getRows().size(); i++) {
            View row = ((RecyclerView) list.getView().findViewById(R.id.rv_conversation_list)).getLayoutManager().findViewByPosition(i);
            if (conversation.equals(list.getRows().get(i).getUserid()) && row != null) {
                return ((TextView) row.findViewById(R.id.message)).getText().toString();
            }
        }
        return null;
    }

    static EMMessage last(String conversation) {
        EMConversation c = EMClient.getInstance().chatManager().getConversation(conversation);
        return c == null ? null : c.getLastMessage();
    }

    @Test
    public void e19BurnAfterReadingWithBob() throws Exception {
        accounts();
        MainXActivity main = signIn(ALICE);
        UserProfileXActivity profile = profileFromContacts(main, id(bob));
        SwitchButton fire = (SwitchButton) settingsOf(profile).findViewById(R.id.switch_fire);
        assertFalse(fire.isChecked());
        fire.toggle(false);
        assertTrue(waitFor(() -> FriendsCacheManager.getFromCache(id(bob)).getIs_yhjf() == 1));
        assertEquals("1", friendRow(alice, id(bob)).getString("is_yhjf"));
        profile.findViewById(R.id.ll_send_message).performClick();
        ActivityController<ChatActivity> chat = chatStartedFrom(profile);
        assertEquals(View.VISIBLE, banner(chat).getVisibility());
        sendText(chat.get(), "secret");
        assertEquals(1, chat.get().conversation.getLastMessage().getIntAttribute("isFired", 0));

        // bob was told; he reads the message, and leaving the chat burns it
        MainXActivity bobsMain = signIn(BOB);
        assertTrue(waitFor(() -> FriendsCacheManager.getFromCache(id(alice)) != null
                && FriendsCacheManager.getFromCache(id(alice)).getIs_yhjf() == 1));
        ActivityController<ChatActivity> his = chatWith(bobsMain, id(alice));
        assertEquals(View.VISIBLE, banner(his).getVisibility());
        assertNotNull(viewWithText(row(his.get(), m -> "secret".equals(text(m))), "secret"));
        leave(his);
        assertTrue(waitFor(() -> "阅后即焚".equals(text(last(id(alice))))));

        // alice again: bob read it, so her chat list hides it, and leaving her chat burns her copy
        MainXActivity again = signIn(ALICE);
        assertTrue(last(id(bob)).isAcked());
        assertTrue(waitFor(() -> "[阅后即焚]".equals(listText(again, id(bob)))));
        leave(chat);
        assertTrue(waitFor(() -> "阅后即焚".equals(text(last(id(bob))))));
    }

    /** Chat title button -> the friend's profile -> the friend's settings. */
    static UserSetActivity settingsFromChat(ActivityController<ChatActivity> chat) throws Exception {
        ((View) field(field(fragment(chat.get()), "titleBar"), "rightLayout")).performClick();
        UserProfileXActivity profile = follow(chat.get(), UserProfileXActivity.class);
        assertTrue(waitFor(() -> field(profile, "dataBean") != null));
        return settingsOf(profile);
    }

    @Test
    public void e19SwitchingBurnOffHidesTheBannerAndSendsPlainMessages() throws Exception {
        accounts();
        ok(send(RequestBuilderUtil.requestSetFire(token(alice), id(bob), 1)));
        MainXActivity main = signIn(ALICE);
        ActivityController<ChatActivity> chat = chatWith(main, id(bob));
        assertEquals(View.VISIBLE, banner(chat).getVisibility());
        SwitchButton fire = (SwitchButton) settingsFromChat(chat).findViewById(R.id.switch_fire);
        assertTrue(waitFor(fire::isChecked));
        fire.toggle(false);
        assertTrue(waitFor(() -> banner(chat).getVisibility() == View.GONE));
        assertEquals(2, FriendsCacheManager.getFromCache(id(bob)).getIs_yhjf());
        assertEquals("0", friendRow(alice, id(bob)).getString("is_yhjf"));
        sendText(chat.get(), "plain");
        assertEquals(0, chat.get().conversation.getLastMessage().getIntAttribute("isFired", 0));
    }

    @Test
    public void e19TheFriendsFireCommandReachesTheOpenChat() throws Exception {
        accounts();
        MainXActivity main = signIn(BOB);
        ActivityController<ChatActivity> chat = chatWith(main, id(alice));
        assertEquals(View.GONE, banner(chat).getVisibility());
        // alice switches burn after reading on, on her phone
        ok(send(RequestBuilderUtil.requestSetFire(token(alice), id(bob), 1)));
        EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmd.addBody(new com.hyphenate.chat.EMCmdMessageBody("fireMessage"));
        cmd.setAttribute("type", "fire");
        cmd.setAttribute("cmdFireStatus", "1");
        cmd.setTo(id(bob));
        com.hyphenate.chat.EMService.sendMessageAs(id(alice), cmd);
        assertTrue(waitFor(() -> banner(chat).getVisibility() == View.VISIBLE));
        assertEquals(1, FriendsCacheManager.getFromCache(id(alice)).getIs_yhjf());
        sendText(chat.get(), "burn me");
        assertEquals(1, chat.get().conversation.getLastMessage().getIntAttribute("isFired", 0));
    }

    // ------------------------------------------------------------------ the card screen

    @Test
    public void cardScreenListsStarredFriendsFirstAndSearchesByName() throws Exception {
        accounts();
        LoginBean dave = signUp("13700000004", "abc123", "dave");
        befriend(dave, alice);
        ok(send(RequestBuilderUtil.requestChangStar(token(alice), id(dave))));
        MainXActivity main = signIn(ALICE);
        CardActivity card = cardScreen(main, id(carol));
        ListView rows = (ListView) card.findViewById(R.id.list);
        assertEquals(2, rows.getAdapter().getCount());
        // carol herself is left out; the starred friend comes first
        assertEquals(id(dave), ((ContXBean.DataBean) rows.getAdapter().getItem(0)).getUser_id());
        assertEquals(id(bob), ((ContXBean.DataBean) rows.getAdapter().getItem(1)).getUser_id());

        type(card, R.id.edit_xsearch, "bo");
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(id(bob), ((ContXBean.DataBean) rows.getAdapter().getItem(0)).getUser_id());
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_xsearch_clear).getVisibility());
        type(card, R.id.edit_xsearch, "zz");
        assertEquals(0, rows.getAdapter().getCount());
        card.findViewById(R.id.iv_xsearch_clear).performClick();
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(View.GONE, card.findViewById(R.id.iv_xsearch_clear).getVisibility());
    }
}
