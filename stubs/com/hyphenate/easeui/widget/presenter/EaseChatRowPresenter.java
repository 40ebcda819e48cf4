// Stand-in for the easeui fork (com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter): base of row presenters.
package com.hyphenate.easeui.widget.presenter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.styles.EaseMessageListItemStyle;
import com.hyphenate.easeui.widget.EaseChatMessageList;

import java.util.List;

/**
 * One presenter per list row. The adapter calls createChatRow once (the presenter stores itself in
 * the row's tag) and setup for every message the row shows, new or recycled. Subclasses build the
 * row in onCreateChatRow and fill it for the current message in onBindChatRow; the getters give
 * the state of the latest setup. The message may be null (divider rows).
 */
public abstract class EaseChatRowPresenter {
    private View chatRow;
    private Context context;
    private BaseAdapter adapter;
    private EMMessage message;
    private int position;
    private EaseChatMessageList.MessageListItemClickListener itemClickListener;
    private EaseMessageListItemStyle itemStyle;
    private List<EMMessage> selectedMsgs;

    public EaseChatRowPresenter() {
    }

    public View createChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        this.context = cxt;
        this.adapter = adapter;
        this.message = message;
        this.position = position;
        chatRow = onCreateChatRow(cxt, message, position, adapter);
        chatRow.setTag(this);
        return chatRow;
    }

    public void setup(EMMessage msg, int position, EaseChatMessageList.MessageListItemClickListener itemClickListener,
                      EaseMessageListItemStyle itemStyle) {
        setup(msg, position, itemClickListener, itemStyle, null);
    }

    /** selectedMsgs: the messages picked in multi-select mode (null when the list has no such mode). */
    public void setup(EMMessage msg, int position, EaseChatMessageList.MessageListItemClickListener itemClickListener,
                      EaseMessageListItemStyle itemStyle, List<EMMessage> selectedMsgs) {
        this.message = msg;
        this.position = position;
        this.itemClickListener = itemClickListener;
        this.itemStyle = itemStyle;
        this.selectedMsgs = selectedMsgs;
        onBindChatRow(chatRow, msg, position);
    }

    /** Builds the row view (called once per row). */
    protected abstract View onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter);

    /** Shows message in the row (called on every setup). */
    protected abstract void onBindChatRow(View chatRow, EMMessage message, int position);

    public View getChatRow() { return chatRow; }
    public Context getContext() { return context; }
    public BaseAdapter getAdapter() { return adapter; }
    public EMMessage getMessage() { return message; }
    public int getPosition() { return position; }
    public EaseChatMessageList.MessageListItemClickListener getItemClickListener() { return itemClickListener; }
    public EaseMessageListItemStyle getItemStyle() { return itemStyle; }
    public List<EMMessage> getSelectedMsgs() { return selectedMsgs; }
}
