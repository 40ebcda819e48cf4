package com.talnoria.jpzkxlim.fragment;

import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.accounts;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.alice;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.bob;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.carol;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.dialog;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.fragment;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.group;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.groupChat;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.id;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.input;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.longPress;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.menu;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.row;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.signInAlice;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.textFrom;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMService;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.utils.AesUtils;
import com.talnoria.jpzkxlim.AppTestBase;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.activity.GroupProfileXActivity;
import com.talnoria.jpzkxlim.bean.LoginBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.view.SwitchButton;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** @-mentions (E4) and following members (E22) in a group chat, each from a signed-in start. */
public class GroupChatJobsTest extends AppTestBase {

    /** The names the "@" member picker offers, after typing "@" into the input. */
    static List<String> typeAt(ChatActivity chat) throws Exception {
        input(chat).getEditText().getText().append("@");
        settle();
        ListView items = ((AlertDialog) dialog()).getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            names.add(String.valueOf(items.getAdapter().getItem(i)));
        }
        return names;
    }

    static void pickAt(String name) throws Exception {
        ListView items = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (name.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no " + name + " to pick");
    }

    static EMMessage send(ChatActivity chat, String more) throws Exception {
        input(chat).getEditText().getText().append(more);
        clickText(chat, "发送");
        settle();
        return chat.conversation.getLastMessage();
    }

    /** The avatar of a message row (the visible image that takes clicks). */
    static View avatar(View v) {
        return first(v, x -> x instanceof ImageView && x.hasOnClickListeners());
    }

    /** Whether the main screen shows the text (laid out as on a phone, so the chat list draws its rows). */
    static boolean mainShows(MainXActivity main, String text) {
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2560);
        return viewWithText(root, text) != null;
    }

    /** A group text from another member that mentions users (a JSON id list) or everyone ("ALL"). */
    static void mentionFrom(LoginBean from, String gid, String text, Object atList) {
        EMMessage m = EMMessage.createTxtSendMessage(AesUtils.I().encryptI(text), gid);
        m.setChatType(EMMessage.ChatType.GroupChat);
        if (atList instanceof JSONArray) {
            m.setAttribute("em_at_list", (JSONArray) atList);
        } else {
            m.setAttribute("em_at_list", (String) atList);
        }
        EMService.sendMessageAs(id(from), m);
    }

    /** Opens the member's profile from their avatar in the chat (the chat stays underneath). */
    static GroupProfileXActivity profileOf(ChatActivity chat, String text) throws Exception {
        clearClickGuards();
        avatar(row(chat, text)).performClick();
        GroupProfileXActivity profile = follow(chat, GroupProfileXActivity.class);
        assertTrue(waitFor(() -> field(profile, "userdataBean") != null));
        return profile;
    }

    // ------------------------------------------------------------------ E4

    @Test
    public void e4TypingAtPicksAMemberAndOnlyTheyAreMentioned() throws Exception {
        accounts();
        String gid = group(alice, "friends", bob, carol);
        MainXActivity main = signInAlice();
        ChatActivity chat = groupChat(main, "friends");
        assertTrue(typeAt(chat).contains("bob"));
        pickAt("bob");
        assertEquals("@bob ", input(chat).getEditText().getText().toString());
        EMMessage sent = send(chat, "lunch?");
        assertEquals("[\"" + id(bob) + "\"]", sent.getStringAttribute("em_at_list", null));

        loginAs(bob);
        assertTrue(EaseAtMessageHelper.get().isAtMeMsg(EMClient.getInstance().chatManager().getConversation(gid).getLastMessage()));
        loginAs(carol);
        assertFalse(EaseAtMessageHelper.get().isAtMeMsg(EMClient.getInstance().chatManager().getConversation(gid).getLastMessage()));
    }

    @Test
    public void e4TheMentionedMemberSeesSomeoneAtMeInTheChatList() throws Exception {
        accounts();
        String gid = group(bob, "club", alice, carol);
        String other = group(bob, "other", alice);
        MainXActivity main = signInAlice();
        mentionFrom(bob, gid, "@alice come", new JSONArray().put(id(alice)));
        mentionFrom(bob, other, "@carol come", new JSONArray().put(id(carol)));
        assertTrue(waitFor(() -> mainShows(main, "[有人@我]")));
        assertTrue(EaseAtMessageHelper.get().hasAtMeMsg(gid));
        assertFalse(EaseAtMessageHelper.get().hasAtMeMsg(other));
        // opening the chat reads the mention
        ChatActivity chat = groupChat(main, "club");
        assertFalse(EaseAtMessageHelper.get().hasAtMeMsg(gid));
        chat.finish();
        // "ALL" reaches every member
        mentionFrom(bob, other, "meeting", "ALL");
        assertTrue(waitFor(() -> EaseAtMessageHelper.get().hasAtMeMsg(other)));
    }

    @Test
    public void e4OnlyOwnersAndManagersMayMentionEveryone() throws Exception {
        accounts();
        group(alice, "mine", bob, carol);
        String theirs = group(bob, "club", alice, carol);
        MainXActivity main = signInAlice();

        ChatActivity own = groupChat(main, "mine");
        assertEquals("所有成员", typeAt(own).get(0));
        pickAt("所有成员");
        assertEquals("ALL", send(own, "").getStringAttribute("em_at_list", null));
        own.finish();

        ChatActivity member = groupChat(main, "club");
        assertFalse(typeAt(member).contains("所有成员"));
        dialog().dismiss();
        input(member).getEditText().setText("");
        EMMessage plain = send(member, "@所有成员");
        assertNull(plain.getStringAttribute("em_at_list", null));
        assertEquals(theirs, plain.getTo());
    }

    @Test
    public void e4AtTaFromTheMenuAndALongPressedAvatarMentionTheSender() throws Exception {
        accounts();
        String gid = group(alice, "friends", bob, carol);
        textFrom(bob, gid, "bob here", true);
        textFrom(carol, gid, "carol here", true);
        MainXActivity main = signInAlice();
        ChatActivity chat = groupChat(main, "friends");
        assertTrue(longPress(chat, "bob here").contains("@TA"));
        menu("@TA");
        assertEquals("@bob ", input(chat).getEditText().getText().toString());
        assertEquals("[\"" + id(bob) + "\"]", send(chat, "hi").getStringAttribute("em_at_list", null));
        // my own messages offer no @TA
        assertFalse(longPress(chat, "@bob hi").contains("@TA"));

        avatar(row(chat, "carol here")).performLongClick();
        settle();
        assertEquals("@carol ", input(chat).getEditText().getText().toString());
        assertEquals("[\"" + id(carol) + "\"]", send(chat, "you too").getStringAttribute("em_at_list", null));
    }

    // ------------------------------------------------------------------ E22

    @Test
    public void e22FollowingAMemberPinsTheirMessagesOnTop() throws Exception {
        accounts();
        String gid = group(alice, "friends", bob, carol);
        textFrom(bob, gid, "bob speaks", true);
        textFrom(carol, gid, "carol speaks", true);
        MainXActivity main = signInAlice();
        ChatActivity chat = groupChat(main, "friends");
        assertEquals(View.GONE, chat.findViewById(R.id.fr_msg_top).getVisibility());
        GroupProfileXActivity profile = profileOf(chat, "bob speaks");
        SwitchButton follow = profile.findViewById(R.id.switch_qgz);
        assertFalse(follow.isChecked());
        follow.toggle(false);
        TextView line = chat.findViewById(R.id.tv_chatlist_username);
        assertTrue(waitFor(() -> chat.findViewById(R.id.fr_msg_top).getVisibility() == View.VISIBLE
                && "[关注] bob : bob speaks".equals(line.getText().toString())));
    }

    @Test
    public void e22ThePanelListsOnlyFollowedMembersAndUnfollowingHidesIt() throws Exception {
        accounts();
        String gid = group(alice, "friends", bob, carol);
        assertEquals("200", send(RequestBuilderUtil.requestsetFocus(token(alice), gid, id(bob))).getString("code"));
        textFrom(bob, gid, "b1", true);
        textFrom(carol, gid, "c1", true);
        textFrom(bob, gid, "b2", true);
        MainXActivity main = signInAlice();
        ChatActivity chat = groupChat(main, "friends");
        TextView line = chat.findViewById(R.id.tv_chatlist_username);
        assertTrue(waitFor(() -> "[关注] bob : b2".equals(line.getText().toString())));
        // the arrow opens the pinned list: bob's messages only
        chat.findViewById(R.id.iv_chatlist_msg).performClick();
        ListView top = fragment(chat).message_list_top.getListView();
        assertEquals(View.VISIBLE, fragment(chat).message_list_top.getVisibility());
        assertTrue(waitFor(() -> top.getAdapter().getCount() == 2));
        for (int i = 0; i < 2; i++) {
            assertEquals(id(bob), ((EMMessage) top.getAdapter().getItem(i)).getFrom());
        }

        GroupProfileXActivity profile = profileOf(chat, "b1");
        SwitchButton follow = profile.findViewById(R.id.switch_qgz);
        assertTrue(follow.isChecked());
        follow.toggle(false);
        assertTrue(waitFor(() -> chat.findViewById(R.id.fr_msg_top).getVisibility() == View.GONE));
        assertEquals(0, send(RequestBuilderUtil.requestGroupDetail(token(alice), gid)).getJSONObject("data").getJSONArray("focusList").length());
    }

    @Test
    public void e22NoPanelUntilAFollowedMemberWritesAndAFollowMadeElsewhereIsReported() throws Exception {
        accounts();
        String gid = group(alice, "friends", bob, carol);
        textFrom(bob, gid, "only bob", true);
        assertEquals("200", send(RequestBuilderUtil.requestsetFocus(token(alice), gid, id(carol))).getString("code"));
        MainXActivity main = signInAlice();
        ChatActivity chat = groupChat(main, "friends");
        assertEquals(View.GONE, chat.findViewById(R.id.fr_msg_top).getVisibility());

        GroupProfileXActivity profile = profileOf(chat, "only bob");
        // meanwhile bob is followed from another phone: the server refuses and tells the state
        assertEquals("200", send(RequestBuilderUtil.requestsetFocus(token(alice), gid, id(bob))).getString("code"));
        SwitchButton follow = profile.findViewById(R.id.switch_qgz);
        follow.toggle(false);
        assertTrue(waitFor(() -> "已关注该成员".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(follow.isChecked());
        assertTrue(waitFor(() -> chat.findViewById(R.id.fr_msg_top).getVisibility() == View.VISIBLE));
    }
}
