package com.talnoria.jpzkxlim.view.presenternew;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseSmileUtils;

/**
 * Text row: the decrypted body with emoji tokens drawn as images.
 */
public class ChatNewTextPresenter extends ChatRowBasePresenter {

    private TextView textView;

    public ChatNewTextPresenter() {
    }

    @Override
    protected View onCreateBubble(Context cxt, FrameLayout bubble) {
        textView = textView(cxt, 16, 0xFF222222);
        textView.setMaxWidth(dp(240));
        textView.setLineSpacing(0, 1.1f);
        return textView;
    }

    @Override
    protected void onBindBubble(EMMessage message, boolean sent) {
        textView.setText(EaseSmileUtils.getSmiledText(context, plainText(message)), TextView.BufferType.SPANNABLE);
    }
}
