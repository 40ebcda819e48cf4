package com.hyphenate.chatuidemo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.talnoria.jpzkxlim.view.presenternew.ChatRowBasePresenter;

/**
 * Live-invitation row (em_conference_op == "invite"): the invitation text. Taps go to the list's
 * listener.
 */
public class ChatRowLivePresenter extends ChatRowBasePresenter {

    private TextView textView;

    public ChatRowLivePresenter() {
    }

    @Override
    protected View onCreateBubble(Context cxt, FrameLayout bubble) {
        textView = textView(cxt, 15, 0xFF222222);
        return textView;
    }

    @Override
    protected void onBindBubble(EMMessage message, boolean sent) {
        String text = plainText(message);
        textView.setText(TextUtils.isEmpty(text) ? (sent ? "已发起直播邀请" : "邀请你观看直播") : text);
    }
}
