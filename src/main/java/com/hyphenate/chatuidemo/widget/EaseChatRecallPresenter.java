package com.hyphenate.chatuidemo.widget;

import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.AesUtils;
import com.talnoria.jpzkxlim.view.presenternew.ChatNoticeRowPresenter;

/**
 * Notice row of a recalled (or burnt) message and of a "shake": the message text when it has one,
 * else "你撤回了一条消息" / "对方撤回了一条消息" or the shake notice.
 */
public class EaseChatRecallPresenter extends ChatNoticeRowPresenter {

    public EaseChatRecallPresenter() {
    }

    @Override
    protected CharSequence noticeText(EMMessage message) {
        boolean sent = message.direct() == EMMessage.Direct.SEND;
        String text = "";
        if (message.getBody() instanceof EMTextMessageBody) {
            text = AesUtils.I().decryptI(((EMTextMessageBody) message.getBody()).getMessage());
        }
        boolean shake = message.getBooleanAttribute("SHAKEASHAKE", false)
                || "EMSHAKEASHAKE".equals(message.getStringAttribute("type", ""));
        if (shake) {
            String what = TextUtils.isEmpty(text) ? "抖了一下" : text;
            return (sent ? "你: " : "") + what;
        }
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        return sent ? "你撤回了一条消息" : "对方撤回了一条消息";
    }
}
