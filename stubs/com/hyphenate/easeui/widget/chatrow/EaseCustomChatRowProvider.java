// Stand-in for the easeui fork (com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider).
package com.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

/** Lets a chat screen draw some messages with its own row presenters. */
public interface EaseCustomChatRowProvider {
    /** How many custom row types there are. */
    int getCustomChatRowTypeCount();

    /** 0 when the message is not custom; otherwise a type from 1 up, added to the built-in count. */
    int getCustomChatRowType(EMMessage message);

    /** The presenter for a custom message, or null when it is not custom. */
    EaseChatRowPresenter getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
