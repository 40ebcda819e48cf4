package com.hyphenate.chatuidemo.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.talnoria.jpzkxlim.view.presenternew.ChatRowBasePresenter;

/**
 * Conference-invitation row (attribute conferenceId): "邀请你加入多人会议" and the conference id.
 * Taps go to the list's listener.
 */
public class ChatRowConferenceInvitePresenter extends ChatRowBasePresenter {

    private TextView titleView;
    private TextView idView;

    public ChatRowConferenceInvitePresenter() {
    }

    @Override
    protected View onCreateBubble(Context cxt, FrameLayout bubble) {
        LinearLayout box = new LinearLayout(cxt);
        box.setOrientation(LinearLayout.VERTICAL);
        titleView = textView(cxt, 15, 0xFF222222);
        idView = textView(cxt, 11, 0xFF888888);
        box.addView(titleView);
        box.addView(idView);
        return box;
    }

    @Override
    protected void onBindBubble(EMMessage message, boolean sent) {
        titleView.setText(sent ? "已发起多人会议邀请" : "邀请你加入多人会议");
        idView.setText("会议号: " + message.getStringAttribute("conferenceId", ""));
    }
}
