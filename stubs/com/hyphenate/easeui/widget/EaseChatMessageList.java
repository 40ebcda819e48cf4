// Stand-in for the easeui fork (com.hyphenate.easeui.widget.EaseChatMessageList): only its listener interface is used.
package com.hyphenate.easeui.widget;

import android.view.View;

import com.hyphenate.chat.EMMessage;

public final class EaseChatMessageList {
    private EaseChatMessageList() {
    }

    /** Row events that chat rows report to the screen. */
    public interface MessageListItemClickListener {
        /** The resend mark of a failed message; true when handled. */
        boolean onResendClick(EMMessage message);

        /** true when handled, false to let the row do its default. */
        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(EMMessage message, View view);

        void onUserAvatarClick(EMMessage message);

        void onUserAvatarLongClick(String username);

        /** A message whose attachment is still being sent or downloaded was shown. */
        void onMessageInProgress(EMMessage message);
    }
}
