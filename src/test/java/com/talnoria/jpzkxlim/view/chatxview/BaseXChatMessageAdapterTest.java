package com.talnoria.jpzkxlim.view.chatxview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.chatuidemo.widget.EaseChatRecallPresenter;
import com.hyphenate.chatuidemo.widget.EaseChatRemoveUserPresenter;
import com.hyphenate.chatuidemo.widget.EaseChatVoiceCallPresenter;
import com.hyphenate.easeui.utils.AesUtils;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;
import com.talnoria.jpzkxlim.AppTestBase;
import com.talnoria.jpzkxlim.fragment.ChatkxlFragment;
import com.talnoria.jpzkxlim.view.chatrownew.ChatlinePresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatCardPresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatNewFilePresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatNewImagePresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatNewTextPresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatXBigExpressionPresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatXLocationPresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatXVideoPresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatXVoicePresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The main chat list picks one row presenter per message kind, draws the row with it, and passes
 * taps on to the screen's MessageListItemClickListener.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseXChatMessageAdapterTest {

    private Activity activity;
    private ListView listView;
    private BaseXChatMessageAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        listView = new ListView(activity);
        adapter = new BaseXChatMessageAdapter(activity, "friend", 1, listView, new ArrayList<EMMessage>());
    }

    private static EMMessage received(EMMessage.Type type, EMMessageBody body) {
        EMMessage m = EMMessage.createReceiveMessage(type);
        m.setFrom("friend");
        m.addBody(body);
        m.setStatus(EMMessage.Status.SUCCESS);
        return m;
    }

    private static EMMessage text(String s) {
        return received(EMMessage.Type.TXT, new EMTextMessageBody(AesUtils.I().encryptI(s)));
    }

    private EaseChatRowPresenter pick(EMMessage m) {
        return adapter.createChatRowPresenter(m, 0);
    }

    @Test
    public void eachMessageKindGetsItsPresenter() {
        File f = new File(activity.getCacheDir(), "x.bin");
        assertTrue(pick(text("hi")) instanceof ChatNewTextPresenter);

        EMMessage sticker = text("[表情]");
        sticker.setAttribute("em_is_big_expression", true);
        assertTrue(pick(sticker) instanceof ChatXBigExpressionPresenter);

        EMMessage card = text("[名片]");
        card.setAttribute("type", "EMRectiveCardID");
        assertTrue(pick(card) instanceof ChatCardPresenter);

        assertTrue(pick(received(EMMessage.Type.IMAGE, new EMImageMessageBody(f))) instanceof ChatNewImagePresenter);
        assertTrue(pick(received(EMMessage.Type.VOICE, new EMVoiceMessageBody(f, 3))) instanceof ChatXVoicePresenter);
        assertTrue(pick(received(EMMessage.Type.VIDEO, new EMVideoMessageBody(f.getPath(), "", 5, 0))) instanceof ChatXVideoPresenter);
        assertTrue(pick(received(EMMessage.Type.FILE, new EMNormalFileMessageBody(f))) instanceof ChatNewFilePresenter);
        assertTrue(pick(received(EMMessage.Type.LOCATION, new EMLocationMessageBody("somewhere", 1.5, 2.5))) instanceof ChatXLocationPresenter);
        assertTrue(pick(null) instanceof ChatlinePresenter);
    }

    @Test
    public void chatScreenRowsForRecallAndCallRecords() {
        adapter.setCustomChatRowProvider(new ChatkxlFragment().onSetCustomChatRowProvider());

        EMMessage recall = text("你撤回了一条消息");
        recall.setAttribute("message_recall", true);
        assertTrue(pick(recall) instanceof EaseChatRecallPresenter);

        EMMessage shake = text("抖好友上线");
        shake.setAttribute("type", "EMSHAKEASHAKE");
        assertTrue(pick(shake) instanceof EaseChatRecallPresenter);

        EMMessage removed = text("张三被移出群聊");
        removed.setAttribute("type", "EMREMOBVEPSO");
        assertTrue(pick(removed) instanceof EaseChatRemoveUserPresenter);

        EMMessage voiceCall = text("通话时长 00:12");
        voiceCall.setAttribute("is_voice_call", true);
        assertTrue(pick(voiceCall) instanceof EaseChatVoiceCallPresenter);

        EMMessage videoCall = text("已取消");
        videoCall.setAttribute("is_video_call", true);
        assertTrue(pick(videoCall) instanceof EaseChatVoiceCallPresenter);

        // ordinary kinds still fall through to the built-in presenters
        assertTrue(pick(text("plain")) instanceof ChatNewTextPresenter);
    }

    @Test
    public void rowShowsDecryptedTextAndReportsTaps() {
        final List<EMMessage> clicked = new ArrayList<>();
        final List<EMMessage> avatars = new ArrayList<>();
        adapter.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {
            @Override
            public boolean onResendClick(EMMessage message) {
                return true;
            }

            @Override
            public boolean onBubbleClick(EMMessage message) {
                clicked.add(message);
                return true;
            }

            @Override
            public void onBubbleLongClick(EMMessage message, View view) {
            }

            @Override
            public void onUserAvatarClick(EMMessage message) {
                avatars.add(message);
            }

            @Override
            public void onUserAvatarLongClick(String username) {
            }

            @Override
            public void onMessageInProgress(EMMessage message) {
            }
        });
        EMMessage hello = text("你好，世界");
        adapter.messages.add(hello);

        View row = adapter.getView(0, null, listView);
        assertTrue(row.getTag() instanceof ChatNewTextPresenter);
        TextView body = findText(row, "你好，世界");
        assertNotNull("the decrypted body is shown", body);

        ((View) body.getParent()).performClick();
        assertEquals(1, clicked.size());
        assertSame(hello, clicked.get(0));

        // a recycled row keeps its presenter and shows the new message
        EMMessage second = text("第二条");
        adapter.messages.set(0, second);
        View again = adapter.getView(0, row, listView);
        assertSame(row, again);
        assertNotNull(findText(again, "第二条"));
        assertNull(findText(again, "你好，世界"));
    }

    @Test
    public void everyKindDrawsItsContent() {
        File f = new File(activity.getCacheDir(), "report.pdf");
        EMMessage card = text("[名片]");
        card.setAttribute("type", "EMRectiveCardID");
        card.setAttribute("username", "李四");
        card.setAttribute("usernum", "10086");
        EMMessage sticker = text("哈哈");
        sticker.setAttribute("em_is_big_expression", true);

        adapter.messages.add(card);
        adapter.messages.add(sticker);
        adapter.messages.add(received(EMMessage.Type.LOCATION, new EMLocationMessageBody("人民广场", 31.23, 121.47)));
        adapter.messages.add(received(EMMessage.Type.VOICE, new EMVoiceMessageBody(f, 7)));
        adapter.messages.add(received(EMMessage.Type.FILE, new EMNormalFileMessageBody(f)));
        adapter.messages.add(received(EMMessage.Type.VIDEO, new EMVideoMessageBody(f.getPath(), "", 65000, 0)));
        adapter.messages.add(received(EMMessage.Type.IMAGE, new EMImageMessageBody(f)));
        adapter.messages.add(null);

        String[] expected = {"李四", "哈哈", "人民广场", "7\u2033", "report.pdf", "1:05", null, null};
        for (int i = 0; i < expected.length; i++) {
            View row = adapter.getView(i, null, listView);
            assertNotNull(row);
            if (expected[i] != null) {
                assertNotNull("row " + i + " shows " + expected[i], findText(row, expected[i]));
            }
        }
        assertTrue(adapter.getView(7, null, listView).getTag() instanceof ChatlinePresenter);
    }

    private static TextView findText(View view, String text) {
        return (TextView) AppTestBase.viewWithText(view, text);
    }
}
