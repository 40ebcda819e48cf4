package com.talnoria.jpzkxlim.fragment;

import static com.talnoria.jpzkxlim.fragment.ChatJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMService;
import com.hyphenate.chatuidemo.cache.ExprCacheManager;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.EaseConstant;
import com.talnoria.jpzkxlim.AppTestBase;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.activity.AddExpressionActivity;
import com.talnoria.jpzkxlim.activity.DouActivity;
import com.talnoria.jpzkxlim.activity.DouFriendActivity;
import com.talnoria.jpzkxlim.bean.LoginBean;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.view.presenternew.ChatXBigExpressionPresenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs of the chat's input panel (jobs.md §E): stickers (E10) and the shake (E13). */
public class ChatPanelJobsTest extends AppTestBase {

    // ------------------------------------------------------------------ steps

    /** A sticker saved on the server for the user; returns its URL. */
    static String sticker(LoginBean user, String file) throws Exception {
        return send(RequestBuilderUtil.requestAddPhiz(token(user), file, "1")).getJSONObject("data").getString("phiz_url");
    }

    /** Opens the sticker panel and returns its grid (tile 0 is "+", then my stickers). */
    static GridView stickerPanel(ChatActivity chat) throws Exception {
        clickText(chat, "表情");
        return (GridView) field(fragment(chat).inputMenu.getEmojiconMenu(), "grid");
    }

    static void tapTile(GridView grid, int position) throws Exception {
        grid.performItemClick(null, position, position);
        settle();
    }

    /** Opens the "+" grid and returns the labels of its items. */
    static List<String> extendItems(ChatActivity chat) throws Exception {
        clickText(chat, "+");
        GridView grid = (GridView) field(fragment(chat).inputMenu, "extendGrid");
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            labels.add(((TextView) ((android.view.ViewGroup) cell).getChildAt(1)).getText().toString());
        }
        return labels;
    }

    /** Taps "抖一抖" in the "+" grid and confirms the dialog. */
    static void shake(ChatActivity chat) throws Exception {
        int at = extendItems(chat).indexOf("抖一抖");
        assertTrue("no shake item", at >= 0);
        GridView grid = (GridView) field(fragment(chat).inputMenu, "extendGrid");
        grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
        settle();
        confirm("抖一下");
        assertTrue(waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The shake command as ChatkxlFragment sends it, from another user. */
    static void shakeFrom(LoginBean from, String to, boolean group) {
        EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmd.addBody(new EMCmdMessageBody("EMSHAKEASHAKE"));
        cmd.setAttribute("type", "EMSHAKEASHAKE");
        cmd.setAttribute("EMIsFrom", group ? "GroupChat" : "Chat");
        cmd.setAttribute("EMUserNikeName", from.getData().getNickname());
        cmd.setAttribute("EMReceiveID", to);
        if (group) {
            cmd.setChatType(EMMessage.ChatType.GroupChat);
            cmd.setAttribute("EMReceiveNikeName", "club");
            cmd.setAttribute("grade", 1);
        }
        cmd.setTo(to);
        EMService.sendMessageAs(id(from), cmd);
    }

    /** Logs the chat service in as the user and returns the commands that waited for them. */
    static List<EMMessage> commandsOnLogin(LoginBean user) throws Exception {
        final List<EMMessage> cmds = new ArrayList<>();
        EMMessageListener tap = new EMMessageListener() {
            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                cmds.addAll(messages);
            }

            @Override public void onMessageReceived(List<EMMessage> messages) { }
            @Override public void onMessageRead(List<EMMessage> messages) { }
            @Override public void onMessageDelivered(List<EMMessage> messages) { }
            @Override public void onMessageRecalled(List<EMMessage> messages) { }
            @Override public void onMessageChanged(EMMessage message, Object change) { }
        };
        EMClient.getInstance().chatManager().addMessageListener(tap);
        loginAs(user);
        EMClient.getInstance().chatManager().removeMessageListener(tap);
        return cmds;
    }

    /** The plain body of the last message in the signed-in chat user's conversation. */
    static String lastText(String conversation) {
        EMMessage last = EMClient.getInstance().chatManager().getConversation(conversation).getLastMessage();
        return ((com.hyphenate.chat.EMTextMessageBody) last.getBody()).getMessage();
    }

    // ------------------------------------------------------------------ E10

    @Test
    public void e10StickerFromThePanelIsDrawnForTheFriend() throws Exception {
        accounts();
        String url = sticker(alice, "cat.png");
        MainXActivity main = signInAlice();
        assertTrue(waitFor(() -> ExprCacheManager.getAll().size() == 1)); // synced at the start
        ChatActivity chat = chatFromProfile(main, id(bob));
        GridView panel = stickerPanel(chat);
        assertEquals(2, panel.getAdapter().getCount());
        tapTile(panel, 1);
        EMMessage sent = chat.conversation.getLastMessage();
        assertEquals(EMMessage.Status.SUCCESS, sent.status());
        assertEquals(url, sent.getStringAttribute(EaseConstant.MESSAGE_ATTR_IMG_EXPRESSION_PATH, null));
        assertTrue(sent.getBooleanAttribute(EaseConstant.MESSAGE_ATTR_IS_IMG_EXPRESSION, false));

        loginAs(bob);
        ChatActivity bobs = open(ChatActivity.class, new Intent(main, ChatActivity.class).putExtra("userId", id(alice)));
        settle();
        ListView rows = fragment(bobs).messageList.getListView();
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertTrue(row.getTag() instanceof ChatXBigExpressionPresenter);
        assertEquals(url, ((EMMessage) rows.getAdapter().getItem(0)).getStringAttribute(EaseConstant.MESSAGE_ATTR_IMG_EXPRESSION_PATH, null));
    }

    @Test
    public void e10PlusTileOpensMyStickersAndNewOnesJoinThePanel() throws Exception {
        accounts();
        sticker(alice, "cat.png");
        MainXActivity main = signInAlice();
        assertTrue(waitFor(() -> ExprCacheManager.getAll().size() == 1));
        ChatActivity chat = chatFromProfile(main, id(bob));
        GridView panel = stickerPanel(chat);
        tapTile(panel, 0);
        Intent started = nextAppScreen(chat);
        assertEquals(AddExpressionActivity.class.getName(), started.getComponent().getClassName());
        AddExpressionActivity screen = open(AddExpressionActivity.class, started);
        sticker(alice, "dog.gif"); // saved from another device, pulled on the sticker screen
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) screen.findViewById(R.id.refresh_expr)).autoRefresh();
        assertTrue(waitFor(() -> ExprCacheManager.getAll().size() == 2));
        screen.finish();
        shadowOf(chat).receiveResult(started, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(3, panel.getAdapter().getCount());
    }

    @Test
    public void e10PlainGroupMemberSendsAStickerAfterTheRateCheck() throws Exception {
        accounts();
        String url = sticker(alice, "cat.png");
        String gid = group(bob, "club", alice, carol);
        MainXActivity main = signInAlice();
        assertTrue(waitFor(() -> ExprCacheManager.getAll().size() == 1));
        ChatActivity chat = groupChat(main, "club");
        tapTile(stickerPanel(chat), 1);
        assertTrue(waitFor(() -> chat.conversation.getLastMessage() != null));
        assertEquals(url, chat.conversation.getLastMessage().getStringAttribute(EaseConstant.MESSAGE_ATTR_IMG_EXPRESSION_PATH, null));

        loginAs(carol);
        assertEquals(java.util.Collections.singletonList("[表情]"), messagesOf(id(carol), gid));
    }

    @Test
    public void e10PlainMemberWithTenMessagesInAMinuteIsMutedInsteadOfSending() throws Exception {
        accounts();
        sticker(alice, "cat.png");
        String gid = group(bob, "club", alice, carol);
        MainXActivity main = signInAlice();
        assertTrue(waitFor(() -> ExprCacheManager.getAll().size() == 1));
        ChatActivity chat = groupChat(main, "club");
        GridView panel = stickerPanel(chat);
        for (int i = 0; i < 10; i++) {
            textFrom(alice, gid, "spam" + i, true); // from her other device, just now
        }
        tapTile(panel, 1);
        assertTrue(waitFor(() -> "您已经被禁言".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(10, chat.conversation.getAllMsgCount());
    }

    // ------------------------------------------------------------------ E13

    @Test
    public void e13FriendShakeOpensDouFriendAndItsRightButtonTheChat() throws Exception {
        accounts();
        MainXActivity main = signInAlice();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        shakeFrom(bob, id(alice), false);
        DouFriendActivity dou = follow(main, DouFriendActivity.class);
        assertEquals("bob", ((TextView) dou.findViewById(R.id.tv_dou_name)).getText().toString());
        Vibrator vibrator = (Vibrator) dou.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(DouFriendActivity.mediaPlayer.isPlaying());
        dou.findViewById(R.id.iv_douf_right).performClick();
        assertFalse(shadowOf(vibrator).isVibrating());
        assertFalse(DouFriendActivity.mediaPlayer.isPlaying());
        Intent next = nextAppScreen(dou);
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id(bob), next.getStringExtra("userId"));
        assertTrue(dou.isFinishing());
    }

    @Test
    public void e13ShakingAFriendSendsTheCommandAndANotice() throws Exception {
        accounts();
        MainXActivity main = signInAlice();
        ChatActivity chat = chatFromProfile(main, id(bob));
        shake(chat);
        assertTrue(waitFor(() -> chat.conversation.getLastMessage() != null));
        assertEquals("EMSHAKEASHAKE", chat.conversation.getLastMessage().getStringAttribute("type", ""));

        List<EMMessage> cmds = commandsOnLogin(bob);
        assertEquals(1, cmds.size());
        assertEquals("EMSHAKEASHAKE", cmds.get(0).getStringAttribute("type", ""));
        assertEquals("Chat", cmds.get(0).getStringAttribute("EMIsFrom", ""));
        assertEquals(id(alice), cmds.get(0).getFrom());
        assertEquals("抖好友上线", lastText(id(alice)));
    }

    @Test
    public void e13GroupShakeIsOfferedToTheOwnerOnlyAndReachesTheMembers() throws Exception {
        accounts();
        String mine = group(alice, "mine", bob, carol);
        group(bob, "club", alice);
        MainXActivity main = signInAlice();
        ChatActivity club = groupChat(main, "club");
        assertFalse(extendItems(club).contains("抖一抖"));
        club.finish();

        ChatActivity chat = groupChat(main, "mine");
        shake(chat);
        List<EMMessage> cmds = commandsOnLogin(carol);
        assertEquals(1, cmds.size());
        assertEquals("GroupChat", cmds.get(0).getStringAttribute("EMIsFrom", ""));
        assertEquals(1, cmds.get(0).getIntAttribute("grade", 0));
        assertEquals(mine, cmds.get(0).getStringAttribute("EMReceiveID", ""));
        assertEquals("群主抖所有人上线", lastText(mine));
    }

    @Test
    public void e13GroupManagerIsOfferedTheShakeAndSendsItAsGrade2() throws Exception {
        accounts();
        String crew = group(bob, "crew", alice, carol);
        assertEquals("200", send(RequestBuilderUtil.requestAddManager(token(bob), crew, id(alice))).getString("code"));
        MainXActivity main = signInAlice();
        ChatActivity chat = groupChat(main, "crew");
        shake(chat);
        List<EMMessage> cmds = commandsOnLogin(carol);
        assertEquals(1, cmds.size());
        assertEquals(2, cmds.get(0).getIntAttribute("grade", 0));
        assertEquals("管理员抖所有人上线", lastText(crew));
    }

    @Test
    public void e13GroupShakeOpensDouActivityAndItsRightButtonTheGroupChat() throws Exception {
        accounts();
        String gid = group(bob, "club", alice);
        MainXActivity main = signInAlice();
        shakeFrom(bob, gid, true);
        DouActivity dou = follow(main, DouActivity.class);
        assertEquals("来自群'club'群主的抖一抖", ((TextView) dou.findViewById(R.id.tv_dou_name)).getText().toString());
        dou.findViewById(R.id.fr_dou_right).performClick();
        Intent next = nextAppScreen(dou);
        assertNotNull(next);
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(gid, next.getStringExtra("userId"));
        assertEquals(2, next.getIntExtra("chatType", 0));
    }
}
