package com.talnoria.jpzkxlim.view.chatxview;

import android.content.Context;
import android.util.AttributeSet;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.cache.GroupWebBean;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.List;

/**
 * The top message list of the chat screen: only the messages of the members the user follows
 * (focus beans), drawn by ChatMessageAdapter. Same view and style as BaseXChatMessageList; the
 * follow filter, the last-message callback and the 3-argument init are its own.
 */
public class ChatXMessageList extends BaseXChatMessageList {

    private ChatMessageAdapter followAdapter;
    private List<GroupWebBean.FocusBean> focusBeans;
    private ChatMessageAdapter.OnChatMsgLastListener chatMsgLastListener;
    private EaseChatMessageList.MessageListItemClickListener itemClickListener;

    public ChatXMessageList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChatXMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatXMessageList(Context context) {
        super(context);
    }

    /** Must be called before the other methods; until then they do nothing. */
    public void init(String toChatUsername, int chatType, EaseCustomChatRowProvider customChatRowProvider) {
        this.chatType = chatType;
        this.toChatUsername = toChatUsername;
        followAdapter = new ChatMessageAdapter(context, toChatUsername, chatType, listView);
        followAdapter.setItemStyle(itemStyle);
        followAdapter.setCustomChatRowProvider(customChatRowProvider);
        followAdapter.setFocusBeans(focusBeans);
        followAdapter.setChatMsgLastListener(chatMsgLastListener);
        followAdapter.setItemClickListener(itemClickListener);
        listView.setAdapter(followAdapter);
    }

    /** The members whose messages are shown. */
    public void setFocusBeans(List<GroupWebBean.FocusBean> focusBeans) {
        this.focusBeans = focusBeans;
        if (followAdapter != null) {
            followAdapter.setFocusBeans(focusBeans);
        }
    }

    public void setChatMsgLastListener(ChatMessageAdapter.OnChatMsgLastListener listener) {
        this.chatMsgLastListener = listener;
        if (followAdapter != null) {
            followAdapter.setChatMsgLastListener(listener);
        }
    }

    /** Reports the newest shown message to the last-message listener again. */
    public void refreshFollow() {
        if (followAdapter != null) {
            followAdapter.refreshFollow();
        }
    }

    @Override
    public void refresh() {
        if (followAdapter != null) {
            followAdapter.refresh();
        }
    }

    @Override
    public void refreshSelectLast() {
        if (followAdapter != null) {
            followAdapter.refreshSelectLast();
        }
    }

    @Override
    public void refreshSeekTo(int position) {
        if (followAdapter != null) {
            followAdapter.refreshSeekTo(position);
        }
    }

    @Override
    public EMMessage getItem(int position) {
        return followAdapter == null ? null : followAdapter.getItem(position);
    }

    @Override
    public void setItemClickListener(EaseChatMessageList.MessageListItemClickListener listener) {
        this.itemClickListener = listener;
        if (followAdapter != null) {
            followAdapter.setItemClickListener(listener);
        }
    }

    @Override
    public void setCustomChatRowProvider(EaseCustomChatRowProvider rowProvider) {
        if (followAdapter != null) {
            followAdapter.setCustomChatRowProvider(rowProvider);
        }
    }
}
