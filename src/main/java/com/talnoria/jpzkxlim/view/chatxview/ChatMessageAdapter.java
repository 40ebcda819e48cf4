/*
 * A ListView adapter over one conversation's messages, filtered to senders in a list of followed
 * users. The constructor fetches the conversation, creating it if missing, and hands the cached
 * deletion records for this username to MsgDeleNetUtil.cleanMsgGroup. Refresh and scroll requests
 * are queued on a Handler. Its refreshList rebuilds messages from conversation.getAllMessages,
 * reports the newest non-recall message to the optional OnChatMsgLastListener, and calls
 * notifyDataSetChanged. getItemViewType and createChatRowPresenter classify each message the same
 * way, and getView keeps each row's presenter in the view tag so recycled rows can bind new
 * messages.
 */
package com.talnoria.jpzkxlim.view.chatxview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.cache.GroupWebBean;
import com.hyphenate.easeui.model.styles.EaseMessageListItemStyle;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;
import com.talnoria.jpzkxlim.cache.MsgDeleCacheInfo;
import com.talnoria.jpzkxlim.cache.MsgDeleManager;
import com.talnoria.jpzkxlim.utils.MsgDeleNetUtil;
import com.talnoria.jpzkxlim.view.presenternew.ChatCardPresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatNewFilePresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatNewImagePresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatNewTextPresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatXBigExpressionPresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatXLocationPresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatXVideoPresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatXVoicePresenter;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    private static final String TAG = "msg";

    // message type
    private static final int MESSAGE_TYPE_SENT_TXT = 1;
    private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
    private static final int MESSAGE_TYPE_SENT_LOCATION = 3;
    private static final int MESSAGE_TYPE_RECV_LOCATION = 4;
    private static final int MESSAGE_TYPE_RECV_IMAGE = 5;
    private static final int MESSAGE_TYPE_SENT_VOICE = 6;
    private static final int MESSAGE_TYPE_RECV_VOICE = 7;
    private static final int MESSAGE_TYPE_SENT_VIDEO = 8;
    private static final int MESSAGE_TYPE_RECV_VIDEO = 9;
    private static final int MESSAGE_TYPE_SENT_FILE = 10;
    private static final int MESSAGE_TYPE_RECV_FILE = 11;
    private static final int MESSAGE_TYPE_SENT_EXPRESSION = 12;
    private static final int MESSAGE_TYPE_RECV_EXPRESSION = 13;
    // 名片
    private static final int MESSAGE_TYPE_SEND_CARD = 14;
    private static final int MESSAGE_TYPE_RECV_CARD = 15;
    /**
     * Together the ids 0 to 15 fill the 16 built-in view types counted by getViewTypeCount.
     */
    private static final int MESSAGE_TYPE_RECV_TXT = 0;
    public int itemTypeCount;

    /**
     * These codes are the what values handled by handleMessage below.
     */
    private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
    private static final int HANDLER_MESSAGE_SELECT_LAST = 1;
    private static final int HANDLER_MESSAGE_SEEK_TO = 2;

    private Context context;
    private String toChatUsername;
    private EMConversation conversation;
    /**
     * Stays null until refreshList first finds both messages and focus beans; after that the same
     * list object is cleared and refilled.
     */
    private List<EMMessage> messages = null;
    /**
     * While this is null or empty, refreshList leaves messages untouched and does not notify the
     * ListView.
     */
    private List<GroupWebBean.FocusBean> focusBeans = null;
    private ListView listView;
    private boolean showUserNick;
    private boolean showAvatar;
    private Drawable myBubbleBg;
    private Drawable otherBuddleBg;
    private EaseMessageListItemStyle itemStyle;


    private EaseChatMessageList.MessageListItemClickListener itemClickListener;
    private EaseCustomChatRowProvider customRowProvider;

    public ChatMessageAdapter(Context context, String username, int chatType, ListView listView) {
        this.context = context;
        this.listView = listView;
        toChatUsername = username;
        // The final true makes the SDK create the conversation if none exists yet, so conversation
        // is set for the later refreshes.
        conversation = EMClient.getInstance().chatManager().getConversation(username, EaseCommonUtils.getConversationType(chatType),
                true);



        // The deletion records cached for this username are applied to the conversation by
        // cleanMsgGroup, before any list refresh reads it.
        List<MsgDeleCacheInfo> msgDeleCacheInfos = MsgDeleManager.getGroupAll(toChatUsername);

        MsgDeleNetUtil.cleanMsgGroup(chatType,msgDeleCacheInfos,conversation);

    }


    public void setFocusBeans(List<GroupWebBean.FocusBean> focusBeans) {
        this.focusBeans = focusBeans;
    }

    /**
     * Reports the last element of messages as it stands, without the recall-text check that
     * refreshList applies.
     */
    public void refreshFollow() {
        if (chatMsgLastListener != null) {
            if (messages==null) return;
            if (messages.isEmpty()) return;
            chatMsgLastListener.onClick(messages.get(messages.size() - 1));
        }
    }

    public void refresh() {
        // If a refresh is already pending, no second one is queued, so bursts of calls give a
        // single rebuild.
        if (!handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
            Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
            handler.sendMessage(msg);
        }
    }

    public void refreshSelectLast() {
        // Pending refresh and select messages are dropped first. Both are then queued with the
        // same 100 ms delay; equal times keep enqueue order, so the list is rebuilt before the
        // last row is selected.
        handler.removeMessages(HANDLER_MESSAGE_REFRESH_LIST);
        handler.removeMessages(HANDLER_MESSAGE_SELECT_LAST);
        handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_REFRESH_LIST, 100);
        handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_SELECT_LAST, 100);
    }

    public void refreshSeekTo(int position) {
        // Unlike refresh, this always queues a rebuild, even if one is pending. The seek message
        // is queued after it, so it runs on the rebuilt list.
        handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
        Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

    /**
     * Built without an explicit Looper, this Handler runs on the thread that creates the adapter;
     * every list rebuild and setSelection happens there.
     */
    Handler handler = new Handler() {

        private void refreshList() {
            if (conversation != null) {
                try {
                    List<EMMessage> temp = conversation.getAllMessages();

                    // An empty or null conversation skips the rebuild, leaving the previous
                    // messages shown.
                    if (temp != null && temp.size() > 0) {

                        if (focusBeans != null && focusBeans.size() > 0) {


                            if (messages == null) {
                                messages = new ArrayList<>();
                            }
                            messages.clear();
                            // keep only messages sent by followed users
                            for (EMMessage message : temp) {
                                for (final GroupWebBean.FocusBean bean : focusBeans) {
                                    if (message.getFrom().equals(bean.getTarget_user_id())) {
                                        // The contains check stops a message from being added
                                        // twice when two focus beans share a target user id. Order
                                        // follows getAllMessages.
                                        if (!messages.contains(message))
                                        messages.add(message);
                                    }
                                }
                            }
                            // report the latest message that is not a recall notice
                            if (messages != null && chatMsgLastListener != null) {
                                try {
                                    // Scans from the newest message. For example, with [image,
                                    // text "hi", text containing the recall phrase], index 2 is
                                    // skipped and "hi" at index 1 is reported. A non-text message
                                    // is reported at once.
                                    for(int i=messages.size()-1;i>=0;i--){
                                        EMMessage msg = messages.get(i);
                                        if (msg.getBody() instanceof EMTextMessageBody) {
                                            EMTextMessageBody txtBody = (EMTextMessageBody) msg.getBody();
                                            if(txtBody.getMessage().indexOf("撤回了一条消息")==-1){
                                                chatMsgLastListener.onClick(msg);
                                                break;
                                            }
                                        }else{
                                            chatMsgLastListener.onClick(msg);
                                            break;
                                        }

                                    }
                                    // If no message passed the sender filter, the listener is told
                                    // there is no last message.
                                    if(messages.size()==0){
                                        chatMsgLastListener.onClick(null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Only reached when focus beans are present, so changes in the
                            // conversation alone do not repaint the list.
                            notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case HANDLER_MESSAGE_REFRESH_LIST: // 更新列表
                    refreshList();
                    break;
                case HANDLER_MESSAGE_SELECT_LAST: // 设置listView的列表项位置
                    try {
                        if (messages != null && messages.size() > 0) {
                            // Selects the last row, that is, the newest message after a rebuild.
                            listView.setSelection(messages.size() - 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case HANDLER_MESSAGE_SEEK_TO: // 设置listView的列表项位置
                    try {
                        int position = message.arg1;
                        // The position set in refreshSeekTo's arg1. It is not range-checked here;
                        // a failure is caught and printed.
                        listView.setSelection(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Optional; refreshList and refreshFollow skip reporting while it is null.
     */
    private ChatMessageAdapter.OnChatMsgLastListener chatMsgLastListener = null;

    /**
     * get count of messages
     */
    @Override
    public int getCount() {
        // Zero rows until the first successful rebuild.
        return messages == null ? 0 : messages.size();
    }

    /**
     * get number of messages type
     */
    @Override
    public int getViewTypeCount() {
        // There are 16 built-in types plus one per custom type. For example, a provider with 2
        // custom types gives 14 + 2 + 2 = 18.
        return customRowProvider != null && customRowProvider.getCustomChatRowTypeCount() > 0 ? 14 + customRowProvider.getCustomChatRowTypeCount() + 2 : 16;
    }

    /**
     * get type of message
     */
    @Override
    public int getItemViewType(int position) {
        int type = -1;
        EMMessage message = getItem(position);
        if (message == null) {
            // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so a row without a message is never
            // recycled.
            return type;
        }

        if (customRowProvider != null && customRowProvider.getCustomChatRowType(message) > 0) {
            // Custom type t maps to t + 15, just past the built-in ids. With 2 custom types, t = 1
            // gives 16 and t = 2 gives 17, both below the count of 18.
            return 13 + customRowProvider.getCustomChatRowType(message) + 2;
        } else {
            // The big-expression flag is checked before the card marker, as in
            // createChatRowPresenter. The two must classify alike so that a recycled row's
            // presenter matches its message.
            if (message.getType() == EMMessage.Type.TXT) {
                // 表情消息
                if (message.getBooleanAttribute("em_is_big_expression", false)) {
                    type = message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_EXPRESSION : MESSAGE_TYPE_SENT_EXPRESSION;
                } else if ("EMRectiveCardID".equals(message.getStringAttribute("type", ""))) {
                    type = message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_CARD : MESSAGE_TYPE_SEND_CARD;
                } else {
                    type = message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
                }
            } else if (message.getType() == EMMessage.Type.IMAGE) {
                type = message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;

            } else if (message.getType() == EMMessage.Type.LOCATION) {
                type = message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LOCATION : MESSAGE_TYPE_SENT_LOCATION;

            } else if (message.getType() == EMMessage.Type.VOICE) {
                type = message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;
            } else if (message.getType() == EMMessage.Type.VIDEO) {
                type = message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO : MESSAGE_TYPE_SENT_VIDEO;
            } else if (message.getType() == EMMessage.Type.FILE) {
                type = message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_FILE : MESSAGE_TYPE_SENT_FILE;
            }
            // Message types not listed here, such as a custom type of 0 for a non-text message,
            // return -1.
            return type;
        }
    }


    protected EaseChatRowPresenter createChatRowPresenter(EMMessage message, int position) {
        EaseChatRowPresenter chatRow = null;

        // The custom provider is asked first, and called twice: once to test for null and once to
        // keep the result.
        if (customRowProvider != null && customRowProvider.getCustomChatRow(message, position, this) != null) {
            chatRow = customRowProvider.getCustomChatRow(message, position, this);

        } else {
            switch (message.getType()) {
                case TXT: {
                    //表情消息
                    if(message.getBooleanAttribute("em_is_big_expression", false)) {
                        chatRow = new ChatXBigExpressionPresenter();
                    }else if("EMRectiveCardID".equals(message.getStringAttribute("type", ""))){
                        chatRow = new ChatCardPresenter();
                    }else{
                        chatRow = new ChatNewTextPresenter();
                    }
                    break;
                }
                case LOCATION:
                    chatRow = new ChatXLocationPresenter();
                    break;
                case FILE:
                    chatRow = new ChatNewFilePresenter();
                    break;
                case IMAGE: {
                    chatRow = new ChatNewImagePresenter();
                    try {

                        ChatNewImagePresenter presenter = (ChatNewImagePresenter) chatRow;

                        // Image rows are the only presenters given setTop(true).
                        presenter.setTop(true);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                    break;
                }
                case VOICE:
                    chatRow = new ChatXVoicePresenter();
                    break;
                case VIDEO:
                    chatRow = new ChatXVideoPresenter();
                    break;
                default:
                    // Any other message type gets no presenter.
                    chatRow = null;
            }
        }

        return chatRow;
    }

    /**
     * get message
     */
    @Override
    public EMMessage getItem(int position) {
        // Positions at or past the end return null, which getItemViewType reports as -1.
        if (messages != null && position < messages.size()) {
            return messages.get(position);
        }

        return null;
    }

    /**
     * get message id
     */
    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids are not stable when the list is rebuilt.
        return position;
    }


    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final EMMessage message = getItem(position);
        EaseChatRowPresenter presenter;
        if (convertView == null) {
            // A new row is only built when the ListView has no recycled view of this type. Its
            // presenter is stored in the tag for later reuse.
            presenter = createChatRowPresenter(message, position);
            convertView = presenter.createChatRow(context, message, position, this);
            convertView.setTag(presenter);
        } else {
            // The ListView only recycles views of the same view type, so the stored presenter fits
            // this message's kind.
            presenter = (EaseChatRowPresenter) convertView.getTag();
        }

        // Binding runs on every call, for new and recycled rows alike, with the current click
        // listener and style.
        presenter.setup(message, position, itemClickListener, itemStyle);
        return convertView;
    }


    public void setItemStyle(EaseMessageListItemStyle itemStyle) {
        this.itemStyle = itemStyle;
    }

    public void setItemClickListener(EaseChatMessageList.MessageListItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setCustomChatRowProvider(EaseCustomChatRowProvider rowProvider) {
        customRowProvider = rowProvider;
    }

    public boolean isShowUserNick() {
        return showUserNick;
    }

    public boolean isShowAvatar() {
        return showAvatar;
    }

    public Drawable getMyBubbleBg() {
        return myBubbleBg;
    }

    public Drawable getOtherBubbleBg() {
        return otherBuddleBg;
    }

    public void setChatMsgLastListener(ChatMessageAdapter.OnChatMsgLastListener chatMsgLastListener) {
        this.chatMsgLastListener = chatMsgLastListener;
    }

    /**
     * Receives the latest reported message, or null when no message passed the sender filter.
     */
    public interface OnChatMsgLastListener {
        void onClick(EMMessage message);
    }
}
