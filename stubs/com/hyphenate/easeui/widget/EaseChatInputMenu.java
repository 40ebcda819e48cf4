// Stand-in for the easeui fork (com.hyphenate.easeui.widget.EaseChatInputMenu): only its listener interface is used.
package com.hyphenate.easeui.widget;

import android.view.MotionEvent;
import android.view.View;

import com.hyphenate.easeui.domain.EaseEmojicon;

public final class EaseChatInputMenu {
    private EaseChatInputMenu() {
    }

    /** What the chat input bar reports to its screen. */
    public interface ChatInputMenuListener {
        void onTyping(CharSequence s, int start, int before, int count);

        void onSendMessage(String content);

        void onBigExpressionClicked(EaseEmojicon emojicon);

        /** Touches on the "hold to talk" button; true when consumed. */
        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
    }
}
