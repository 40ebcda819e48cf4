package com.hyphenate.chatuidemo.widget;

import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.AesUtils;
import com.talnoria.jpzkxlim.view.presenternew.ChatNoticeRowPresenter;

/**
 * Notice row of a group member being removed (type EMREMOBVEPSO): the message text, or a
 * generic notice when the text is empty.
 */
public class EaseChatRemoveUserPresenter extends ChatNoticeRowPresenter {

    public EaseChatRemoveUserPresenter() {
    }

    @Override
    protected CharSequence noticeText(EMMessage message) {
        String text = "";
        if (message.getBody() instanceof EMTextMessageBody) {
            text = AesUtils.I().decryptI(((EMTextMessageBody) message.getBody()).getMessage());
        }
        return TextUtils.isEmpty(text) ? "有成员被移出了群聊" : text;
    }
}
