package com.talnoria.jpzkxlim.fragment;

import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.accounts;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.alice;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.bob;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.carol;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.group;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.groupChat;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.id;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.input;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.signInAlice;
import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMService;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.talnoria.jpzkxlim.AppTestBase;
import com.talnoria.jpzkxlim.bean.LoginBean;
import com.talnoria.jpzkxlim.cache.GroupCacheUtil;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;

import org.junit.Test;

/**
 * E23: a member's open group chat follows the owner's mutes live (jobs.md §E). The owner acts as
 * his screens do: the backend request, then the group CMD notice through the chat service.
 */
public class LiveMuteJobsTest extends AppTestBase {

    /** The group CMD notice the owner's screens send (attributes as key, value pairs). */
    static void notice(LoginBean from, String gid, String action, Object... attributes) {
        EMMessage m = EMMessage.createSendMessage(EMMessage.Type.CMD);
        m.setChatType(EMMessage.ChatType.GroupChat);
        for (int i = 0; i < attributes.length; i += 2) {
            if (attributes[i + 1] instanceof Integer) {
                m.setAttribute((String) attributes[i], (Integer) attributes[i + 1]);
            } else {
                m.setAttribute((String) attributes[i], (String) attributes[i + 1]);
            }
        }
        m.setTo(gid);
        m.addBody(new EMCmdMessageBody(action));
        EMService.sendMessageAs(id(from), m);
    }

    /** SetStopSpeakTimeActivity / GroupProfileXActivity: mute (seconds > 0) or unmute a member. */
    static void muteMember(LoginBean owner, String gid, LoginBean member, int seconds) throws Exception {
        assertEquals("200", send(seconds > 0
                ? RequestBuilderUtil.requestSetStopSpeakTime(token(owner), gid, id(member), String.valueOf(seconds))
                : RequestBuilderUtil.requestCancelStopSpeak(token(owner), gid, id(member))).getString("code"));
        notice(owner, gid, "EMisStopTalk", "type", "EMisStopTalk", "userid", id(member), "id", gid,
                "EMisStopTalk", seconds > 0 ? "1" : "2");
    }

    /** GroupAuthorityActivity's "全体禁言" switch. */
    static void muteAll(LoginBean owner, String gid, boolean on) throws Exception {
        assertEquals("200", send(on ? RequestBuilderUtil.requestGroupSheild(token(owner), gid)
                : RequestBuilderUtil.requestCancelGroupSheild(token(owner), gid)).getString("code"));
        notice(owner, gid, "EMisStopTalk", "type", "qun", "id", gid, "grouptype", on ? "2" : "1");
    }

    /** Alice signs in and opens the group, waiting for its details and her member row. */
    static ChatActivity openClub(String gid) throws Exception {
        ChatActivity chat = groupChat(signInAlice(), "club");
        GroupCacheUtil cache = GroupCacheUtil.I(); // may hold an earlier test's group at first
        assertTrue(waitFor(() -> cache.getGroupAdminBean() != null && gid.equals(cache.getGroupAdminBean().getGroup_id())
                && field(ChatJobsTest.fragment(chat), "groupdataBean") != null));
        return chat;
    }

    static boolean locked(ChatActivity chat) {
        return input(chat).isOpenGroup();
    }

    static String banner(ChatActivity chat) {
        return input(chat).getStopSpeakTv().getText().toString();
    }

    // ------------------------------------------------------------------ E23

    @Test
    public void e23MemberIsMutedAndUnmutedLive() throws Exception {
        accounts();
        String gid = group(bob, "club", alice);
        ChatActivity chat = openClub(gid);
        assertFalse(locked(chat));

        muteMember(bob, gid, alice, 600);
        assertTrue(waitFor(() -> locked(chat) && banner(chat).startsWith("禁言剩余时间 0:09:")));

        muteMember(bob, gid, alice, 0);
        assertTrue(waitFor(() -> !locked(chat)));
        ChatJobsTest.sendText(chat, "free again");
        assertEquals(EMMessage.Status.SUCCESS, chat.conversation.getLastMessage().status());
    }

    // ------------------------------------------------------------------ one member or the whole group

    @Test
    public void theCountdownEndReleasesTheMemberAndAnotherMembersMuteLeavesMeFree() throws Exception {
        accounts();
        String gid = group(bob, "club", alice, carol);
        ChatActivity chat = openClub(gid);

        muteMember(bob, gid, carol, 600);
        settle();
        assertFalse(locked(chat));

        muteMember(bob, gid, alice, 1);
        assertTrue(waitFor(() -> locked(chat) && banner(chat).startsWith("禁言剩余时间 0:00:0")));
        // the countdown runs out, the member row is read again and the server no longer mutes her
        assertTrue(waitFor(() -> !locked(chat)));
    }

    @Test
    public void wholeGroupMuteLocksPlainMembersLiveUntilLifted() throws Exception {
        accounts();
        String gid = group(bob, "club", alice);
        ChatActivity chat = openClub(gid);

        muteAll(bob, gid, true);
        assertTrue(waitFor(() -> locked(chat) && "全体禁言中".equals(banner(chat))));

        muteAll(bob, gid, false);
        assertTrue(waitFor(() -> !locked(chat)));
    }

    @Test
    public void aMemberWhoMissedTheNoticeIsLockedByTheMinuteCheck() throws Exception {
        accounts();
        String gid = group(bob, "club", alice);
        ChatActivity chat = openClub(gid);
        assertEquals("200", send(RequestBuilderUtil.requestGroupSheild(token(bob), gid)).getString("code"));
        settle();
        assertFalse(locked(chat));
        // OnLineTimeManager polls the open group once a minute (GroupChat.chatLineIsPrimaryMenu)
        shadowMainLooperIdleFor(61_000);
        assertTrue(waitFor(() -> locked(chat)));
    }

    // ------------------------------------------------------------------ admin changes

    @Test
    public void managersAreNotLockedByTheWholeGroupMute() throws Exception {
        accounts();
        String gid = group(bob, "club", alice);
        assertEquals("200", send(RequestBuilderUtil.requestAddManager(token(bob), gid, id(alice))).getString("code"));
        ChatActivity chat = openClub(gid);

        muteAll(bob, gid, true);
        settle();
        assertFalse(locked(chat));
    }

    @Test
    public void beingMadeManagerLiftsTheWholeGroupMute() throws Exception {
        accounts();
        String gid = group(bob, "club", alice);
        ChatActivity chat = openClub(gid);
        muteAll(bob, gid, true);
        assertTrue(waitFor(() -> locked(chat)));

        // GroupAddAdminXActivity: the backend call, then the "qun_auth" notice naming the new manager
        assertEquals("200", send(RequestBuilderUtil.requestAddManager(token(bob), gid, id(alice))).getString("code"));
        notice(bob, gid, "", "type", "qun", "qun_auth", "qun_auth", "id", gid, "managementid", id(alice), "auth", 1);
        assertTrue(waitFor(() -> !locked(chat)));
        assertTrue(waitFor(() -> ChatJobsTest.viewWithText(input(chat), "语音") != null));
    }

    @Test
    public void becomingOwnerLiftsMyMute() throws Exception {
        accounts();
        String gid = group(bob, "club", alice);
        ChatActivity chat = openClub(gid);
        muteMember(bob, gid, alice, 600);
        assertTrue(waitFor(() -> locked(chat)));

        // GroupXStarActivity: the transfer, then the "qunAdmin" notice
        assertEquals("200", send(RequestBuilderUtil.requestChatGroup(token(bob), gid, id(alice))).getString("code"));
        notice(bob, gid, "", "type", "qunAdmin", "id", gid, "oldadmin", id(bob), "userid", id(alice));
        assertTrue(waitFor(() -> !locked(chat) && ChatJobsTest.viewWithText(input(chat), "语音") != null));
        assertTrue(GroupCacheUtil.I().isAdmin());
    }

    static void shadowMainLooperIdleFor(long millis) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}
