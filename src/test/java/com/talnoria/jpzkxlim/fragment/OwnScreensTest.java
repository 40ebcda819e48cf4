package com.talnoria.jpzkxlim.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMService;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.cache.ChatListManager;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.utils.AesUtils;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.activity.AllMsgActivity;
import com.talnoria.jpzkxlim.activity.NewXFriendsActivity;
import com.talnoria.jpzkxlim.activity.PickContactNewXActivity;
import com.talnoria.jpzkxlim.bean.ChatListBean;
import com.talnoria.jpzkxlim.bean.ContXBean;
import com.talnoria.jpzkxlim.bean.PickContactXBean;
import com.talnoria.jpzkxlim.bean.TopDateBean;
import com.talnoria.jpzkxlim.bean.WholeBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The chat list, contact list, mass message, chat host and contact picker screens. */
@RunWith(RobolectricTestRunner.class)
public class OwnScreensTest {

    @Before
    public void setUp() throws Exception {
        // A fresh cache database per test (the helper is a static singleton).
        java.lang.reflect.Field instance = com.hyphenate.chatuidemo.cache.SqliteHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        EMService.reset();
        EMService.registerAccount("alice", "p");
        EMService.registerAccount("bob", "p");
        EMService.registerAccount("carol", "p");
        login("alice");
    }

    private static void login(String user) {
        EMClient.getInstance().login(user, "p", new com.hyphenate.EMCallBack() {
            public void onSuccess() { }
            public void onError(int code, String error) { throw new AssertionError(error); }
            public void onProgress(int progress, String status) { }
        });
        DemoHelper.getInstance().setCurrentUserName(user);
    }

    private static void receive(String from, String to, String text) {
        EMService.sendMessageAs(from, EMMessage.createTxtSendMessage(AesUtils.I().encryptI(text), to));
    }

    private static <T extends android.support.v4.app.Fragment> T host(T fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void chatListShowsPinnedFirstThenNewestAndDeletes() {
        receive("bob", "alice", "hello from bob");
        receive("carol", "alice", "hello from carol");
        ChatListFragment list = host(new ChatListFragment());
        List<ChatListBean> rows = list.getRows();
        assertEquals(2, rows.size());
        assertEquals("carol", rows.get(0).getUserid());
        assertEquals(1, rows.get(0).getUnmsgcount());

        TopDateBean.DataBean pin = new Gson().fromJson("{\"target_id\":\"bob\",\"type\":\"1\"}", TopDateBean.DataBean.class);
        ChatListManager.saveRoof(Collections.singletonList(pin));
        assertTrue(ChatListManager.isRoof("bob"));
        list.refreshYing();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bob", list.getRows().get(0).getUserid());
        assertTrue(list.getRows().get(0).isTarget());

        // tag 0: the row opens the chat with its extras
        View firstRow = ((android.support.v7.widget.RecyclerView) list.getView().findViewById(R.id.rv_conversation_list))
                .getLayoutManager().findViewByPosition(0);
        assertNotNull(firstRow);
        firstRow.findViewById(R.id.list_itease_layout).performClick();
        Intent next = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("bob", next.getStringExtra("userId"));
        assertEquals(1, next.getIntExtra("chatType", 0));

        list.deleteConversation("bob");
        assertEquals(1, list.getRows().size());
        assertNull(EMClient.getInstance().chatManager().getConversation("bob"));
    }

    @Test
    public void contactListHasHeadRowsLeadingToNewFriends() {
        ContkxlListFragment contacts = host(new ContkxlListFragment());
        assertEquals(1, contacts.listView.getHeaderViewsCount());
        contacts.getView().findViewById(R.id.application_item).performClick();
        Intent next = shadowOf(contacts.getActivity()).getNextStartedActivity();
        assertEquals(NewXFriendsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void massMessageReachesEveryFriendAndLeavesNoOwnCopy() {
        ArrayList<WholeBean> picked = new ArrayList<>();
        picked.add(new WholeBean("1", "bob", "Bob", "", 0, 0, ""));
        picked.add(new WholeBean("2", "carol", "Carol", "", 0, 0, ""));
        WholeBean whole = new WholeBean();
        whole.setWholeBeans(picked);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AllMsgActivity.class);
        intent.putExtra("WholeBean", whole);
        Activity activity = Robolectric.buildActivity(AllMsgActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_allmsg_content)).setText("news for all");
        activity.findViewById(R.id.btn_allmsg_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        EMConversation own = EMClient.getInstance().chatManager().getConversation("bob");
        assertTrue(own == null || own.getAllMessages().isEmpty());

        login("bob");
        EMConversation got = EMClient.getInstance().chatManager().getConversation("alice");
        assertNotNull(got);
        EMMessage last = got.getLastMessage();
        assertEquals("news for all", AesUtils.I().decryptI(((EMTextMessageBody) last.getBody()).getMessage()));
        assertEquals("alice", last.getStringAttribute("EMUserID", ""));
    }

    @Test
    public void chatActivityOpensTheConversation() {
        receive("bob", "alice", "hi");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("userId", "bob");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertEquals(chat, ChatActivity.activityInstance);
        assertEquals("bob", chat.getToChatUsername());
        assertFalse(chat.isGroup());
        assertNotNull(chat.conversation);
        assertNotNull(chat.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void pickerListsFriendsAndReturnsTheChoice() {
        ContXBean.DataBean friend = new Gson().fromJson(
                "{\"user_id\":\"bob\",\"target_user_nickname\":\"Bob\",\"id_card\":\"77\"}", ContXBean.DataBean.class);
        FriendsCacheManager.save(friend);
        PickContactNewXActivity pick = Robolectric.buildActivity(PickContactNewXActivity.class).setup().get();
        List<PickContactXBean> rows = pick.getShownRows();
        assertEquals(1, rows.size());
        assertEquals("Bob", rows.get(0).getTarget_user_nickname());
        ((EditText) pick.findViewById(R.id.et_pick_search)).setText("zzz");
        assertEquals(0, pick.getShownRows().size());
        ((EditText) pick.findViewById(R.id.et_pick_search)).setText("77");
        ListView list = (ListView) pick.findViewById(R.id.lv_pick_contact);
        shadowOf(list).performItemClick(0);
        assertTrue(pick.isFinishing());
        assertEquals("bob", shadowOf(pick).getResultIntent().getStringExtra("userId"));
    }
}
