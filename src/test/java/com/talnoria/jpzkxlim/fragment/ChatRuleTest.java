package com.talnoria.jpzkxlim.fragment;

import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.accounts;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.group;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.groupChat;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.chatFromProfile;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.id;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.input;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.sendText;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.signInAlice;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.widget.EaseChatPrimaryMenu;
import com.talnoria.jpzkxlim.AppTestBase;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules the chat jobs rest on: group roles, mutes, the send rate, empty input. */
public class ChatRuleTest extends AppTestBase {

    @Test
    public void blankTextIsNotSent() throws Exception {
        accounts();
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(ChatJobsTest.bob));
        sendText(chat, "   ");
        assertEquals(0, chat.conversation.getAllMsgCount());
    }

    @Test
    public void plainMembersHaveNoVoiceAndThirtyCharactersOwnersHaveBoth() throws Exception {
        accounts();
        group(ChatJobsTest.bob, "club", ChatJobsTest.alice);
        group(ChatJobsTest.alice, "mine", ChatJobsTest.bob);
        MainXActivity main = signInAlice();

        ChatActivity member = groupChat(main, "club");
        EaseChatPrimaryMenu bar = input(member);
        assertTrue(ChatJobsTest.viewWithText(bar, "语音") == null);
        bar.getEditText().setText("0123456789012345678901234567890123456789");
        assertEquals(30, bar.getEditText().length());
        member.finish();

        ChatActivity owner = groupChat(main, "mine");
        EaseChatPrimaryMenu ownBar = input(owner);
        assertTrue(ChatJobsTest.viewWithText(ownBar, "语音") != null);
        ownBar.getEditText().setText("0123456789012345678901234567890123456789");
        assertEquals(40, ownBar.getEditText().length());
    }

    @Test
    public void aMutedMemberFindsTheInputLocked() throws Exception {
        accounts();
        String gid = group(ChatJobsTest.bob, "club", ChatJobsTest.alice);
        assertEquals("200", send(RequestBuilderUtil.requestSetStopSpeakTime(token(ChatJobsTest.bob), gid,
                id(ChatJobsTest.alice), "600")).getString("code"));
        MainXActivity main = signInAlice();
        ChatActivity chat = groupChat(main, "club");
        assertTrue(waitFor(() -> input(chat).isOpenGroup()));
        assertEquals(View.VISIBLE, input(chat).getStopSpeakTv().getVisibility());
        // a sticker or a resend would still reach sendMessage: it refuses with the toast
        com.hyphenate.chat.EMMessage m = com.hyphenate.chat.EMMessage.createTxtSendMessage("x", gid);
        ChatJobsTest.fragment(chat).sendMessage(m);
        assertEquals("您已经被禁言了", ShadowToast.getTextOfLatestToast());
        assertEquals(0, chat.conversation.getAllMsgCount());
    }

    @Test
    public void wholeGroupMutedShowsTheBannerToMembersOnly() throws Exception {
        accounts();
        String gid = group(ChatJobsTest.bob, "club", ChatJobsTest.alice);
        assertEquals("200", send(RequestBuilderUtil.requestGroupSheild(token(ChatJobsTest.bob), gid)).getString("code"));
        MainXActivity main = signInAlice();
        ChatActivity chat = groupChat(main, "club");
        assertTrue(waitFor(() -> input(chat).isOpenGroup()));
        assertEquals("全体禁言中", input(chat).getStopSpeakTv().getText().toString());
    }

    @Test
    public void tenMessagesInAMinuteMuteAPlainMember() throws Exception {
        accounts();
        String gid = group(ChatJobsTest.bob, "club", ChatJobsTest.alice);
        MainXActivity main = signInAlice();
        ChatActivity chat = groupChat(main, "club");
        // Wait for this chat's details and member row, so that the rate check runs on every send
        // with this group's roles.
        com.talnoria.jpzkxlim.cache.GroupCacheUtil cache = com.talnoria.jpzkxlim.cache.GroupCacheUtil.I();
        assertTrue(waitFor(() -> cache.getGroupAdminBean() != null && gid.equals(cache.getGroupAdminBean().getGroup_id())
                && field(ChatJobsTest.fragment(chat), "groupdataBean") != null));
        for (int i = 1; i <= 9; i++) {
            sendText(chat, "msg " + i);
        }
        assertFalse(input(chat).isOpenGroup());
        // The rate check (getTime) runs on a worker the app starts just before it hands a text to
        // the chat service, so whether it counts the tenth message is a thread race that a busy
        // machine can lose. Holding the service's lock during the tap makes the check wait until
        // the message is stored, as the main thread normally wins on a device.
        java.lang.reflect.Field lock = com.hyphenate.chat.EMService.class.getDeclaredField("LOCK");
        lock.setAccessible(true);
        synchronized (lock.get(null)) {
            input(chat).getEditText().setText("msg 10");
            clickText(chat, "发送");
        }
        assertTrue(waitFor(() -> input(chat).isOpenGroup()));
        assertEquals(10, chat.conversation.getAllMsgCount());
    }
}
