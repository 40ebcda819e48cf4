package com.hyphenate.chatuidemo.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.ui.VideoNewCallHXActivity;
import com.hyphenate.chatuidemo.ui.VoiceNewCallHXActivity;
import com.talnoria.jpzkxlim.view.presenternew.ChatRowBasePresenter;

/**
 * Call-record row (is_voice_call / is_video_call): a phone or camera mark and the record text
 * (duration, cancelled, ...). In a one-to-one chat an unhandled tap calls the peer again.
 */
public class EaseChatVoiceCallPresenter extends ChatRowBasePresenter {

    private TextView iconView;
    private TextView textView;

    public EaseChatVoiceCallPresenter() {
    }

    @Override
    protected View onCreateBubble(Context cxt, FrameLayout bubble) {
        LinearLayout box = new LinearLayout(cxt);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        iconView = textView(cxt, 16, 0xFF333333);
        textView = textView(cxt, 15, 0xFF222222);
        textView.setPadding(dp(6), 0, 0, 0);
        box.addView(iconView);
        box.addView(textView);
        return box;
    }

    static boolean isVideo(EMMessage message) {
        return message.getBooleanAttribute("is_video_call", false);
    }

    @Override
    protected void onBindBubble(EMMessage message, boolean sent) {
        iconView.setText(isVideo(message) ? "\uD83C\uDFA5" : "\u260E");
        String text = plainText(message);
        textView.setText(TextUtils.isEmpty(text) ? (isVideo(message) ? "视频通话" : "语音通话") : text);
    }

    @Override
    protected void onBubbleClickDefault(EMMessage message) {
        if (message.getChatType() != EMMessage.ChatType.Chat) {
            return;
        }
        String peer = message.direct() == EMMessage.Direct.SEND ? message.getTo() : message.getFrom();
        Class<?> screen = isVideo(message) ? VideoNewCallHXActivity.class : VoiceNewCallHXActivity.class;
        try {
            Intent intent = new Intent(context, screen);
            intent.putExtra("username", peer);
            intent.putExtra("isComingCall", false);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
