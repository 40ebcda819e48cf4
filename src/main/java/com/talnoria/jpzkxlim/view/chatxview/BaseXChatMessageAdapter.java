/*
 * Supplies chat messages to a ListView and builds each row through a presenter chosen by message
 * kind and direction, with an optional custom row provider taking precedence. Public methods do
 * not change the message list themselves; they post codes to a Handler whose cases clear, refill,
 * append, remove or replace messages and then redraw or move the selection. The list is filled
 * from the conversation by a load-complete, resume or full-refresh message, and received messages
 * that arrive before loading completes are appended without a redraw. A full refresh also drops,
 * and deletes from the conversation, messages not newer than a set join time. Several refresh,
 * select and seek calls remove or skip pending duplicates, so bursts collapse into fewer passes.
 */
package com.talnoria.jpzkxlim.view.chatxview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.model.styles.EaseMessageListItemStyle;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;
import com.talnoria.jpzkxlim.bean.MessageDeleteBean;
import com.talnoria.jpzkxlim.view.chatrownew.ChatlinePresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatCardPresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatNewFilePresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatNewImagePresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatNewTextPresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatXBigExpressionPresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatXLocationPresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatXVideoPresenter;
import com.talnoria.jpzkxlim.view.presenternew.ChatXVoicePresenter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Each row is drawn by a presenter stored as the row view's tag, so a recycled view keeps the
 * presenter made for its first message and is rebound to the new message on every getView.
 */
public class BaseXChatMessageAdapter extends BaseAdapter {


    /**
     * "isFired" key in attribute
     */
    public static final String ATT_FIRE_KEY = "isFired";

    private static final String TAG = "msg";
    // reference to conversation object in chatsdk
    private EMConversation conversation;
    /**
     * Every change to this list in the class runs on the handler's thread, either in a handler
     * case or in the Runnable posted by updateMessage, so getView never sees it half-changed.
     */
    LinkedList<EMMessage> messages = null;

    private Context context;

    /**
     * View type codes 0 to 15 come from getItemViewType and must stay below getViewTypeCount,
     * which counts these 16 before any custom types.
     */
    private static final int MESSAGE_TYPE_RECV_TXT = 0;
    private static final int MESSAGE_TYPE_SENT_TXT = 1;
    private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
    private static final int MESSAGE_TYPE_SENT_LOCATION = 3;
    private static final int MESSAGE_TYPE_RECV_LOCATION = 4;
    private static final int MESSAGE_TYPE_RECV_IMAGE = 5;
    // 发送语音消息
    private static final int MESSAGE_TYPE_SENT_VOICE = 6;
    // 接收语音消息
    private static final int MESSAGE_TYPE_RECV_VOICE = 7;
    private static final int MESSAGE_TYPE_SENT_VIDEO = 8;
    private static final int MESSAGE_TYPE_RECV_VIDEO = 9;

    private static final int MESSAGE_TYPE_SENT_FILE = 10;
    private static final int MESSAGE_TYPE_RECV_FILE = 11;
    private static final int MESSAGE_TYPE_SENT_EXPRESSION = 12;
    private static final int MESSAGE_TYPE_RECV_EXPRESSION = 13;
    // 发送卡片消息
    private static final int MESSAGE_TYPE_SEND_CARD = 14;
    // 接收卡片消息
    private static final int MESSAGE_TYPE_RECV_CARD = 15;
    /**
     * Values for the handler's what field; each maps to one case in handleMessage.
     */
    private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
    private static final int HANDLER_MESSAGE_SELECT_LAST = 1;
    private static final int HANDLER_MESSAGE_SEEK_TO = 2;
    private static final int HANDLER_SCROLL_BOTTOM_TO = 3;
    private static final int HANDLER_RECEIVE_MSG = 4;
    private static final int HANDLER_SEND_MSG = 5;
    private static final int HANDLER_UPDATE_MSG = 6;
    private static final int HANDLER_PARTIAL_REFRESH_LIST = 7;
    private static final int HANDLER_LOADDATA_COMPLETE_LIST = 8;
    private static final int HANDLER_ONRESUME_REFRESH_LIST = 9;
    private static final int HANDLER_ONDELETE_REFRESH_LIST = 10;
    private ListView listView;
    private EaseCustomChatRowProvider customRowProvider;
    private EaseChatMessageList.MessageListItemClickListener itemClickListener;
    private EaseMessageListItemStyle itemStyle;
    /**
     * Held by reference from the caller and handed to every presenter's setup call.
     */
    private List<EMMessage> selectedMsgList;

    private String toChatUsername;
    /**
     * Stays false until onLoadDataComplete has reloaded from a conversation; while false,
     * onMessageReceive appends but neither redraws nor scrolls.
     */
    private boolean onLoadDataComplete;
    /**
     * Only decides whether received messages scroll to the end; sent messages scroll regardless.
     */
    private boolean isBottom=true;
    /**
     * Zero turns the filter off; otherwise refreshList keeps only messages newer than this time.
     */
    private long joinTime;


    /**
     * The conversation is read from the static ChatActivity instance when one exists; if none is
     * found here, getAllMessages tries again later.
     */
    public BaseXChatMessageAdapter(Context context, String username, int chatType, ListView listView, List<EMMessage> selectedList) {
        this.context = context;
        this.listView = listView;
        selectedMsgList = selectedList;
        toChatUsername = username;
        this.messages = new LinkedList<EMMessage>();
        if (ChatActivity.activityInstance != null) {
            conversation = ChatActivity.activityInstance.conversation;
        }
    }

    public void isBottom(boolean isBottom){
        this.isBottom=isBottom;
    }
    /**
     * Stores the time that refreshList filters against, despite the getter-style name.
     */
    public void getJoinTime(long time){
        this.joinTime=time;
    }



    /**
     * A partial refresh is queued only if none is already waiting, so ten calls before the handler
     * runs still cause one redraw of the visible rows.
     */
    public void refreshPartial() {
        if (!handler.hasMessages(HANDLER_PARTIAL_REFRESH_LIST)) {
            handler.sendEmptyMessage(HANDLER_PARTIAL_REFRESH_LIST);
        }
    }

    /**
     * Not collapsed like refresh, so each call reloads the whole conversation once.
     */
    public void onResumeRefresh() {
        handler.sendEmptyMessage(HANDLER_ONRESUME_REFRESH_LIST);
    }

    public void refresh() {
        // Same collapsing as refreshPartial, but for full rebuilds from the conversation.
        if (!handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
            Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
            handler.sendMessage(msg);
        }
    }

    /**
     * Does nothing while the list is empty, so updates that arrive before any message has been
     * loaded or appended are dropped here.
     */
    public void updateMessage(final List<EMMessage> msgList) {
        if (messages != null && messages.size() > 0) {
            // Runs on the handler's thread. It walks the list from the end, swaps in the updated
            // copy of each message with a matching id, and stops the inner loop at the first
            // match. Only the index is posted, boxed as obj; the handler unboxes it and redraws
            // that row if it is on screen.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (messages != null) {
                        try {
                            int length = messages.size() - 1;
                            for (int i = length; i >= 0; i--) {

                                for (int k = 0; k < msgList.size(); k++) {
                                    EMMessage message = messages.get(i);
                                    if (message.getMsgId().equals(msgList.get(k).getMsgId())) {
                                        messages.set(i, msgList.get(k));
                                        if (handler != null) {
                                            handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_MSG, i));
                                        }
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }


    public void receivedMessage(List<EMMessage> emMessage) {
        // The list is handed over by reference and only read later, on the handler's thread.
        handler.sendMessage(handler.obtainMessage(HANDLER_RECEIVE_MSG, emMessage));
    }

    public void sendMessage(EMMessage message) {
        handler.sendMessage(handler.obtainMessage(HANDLER_SEND_MSG, message));
    }

    /**
     * 删除一条记录
     */
    public void deleteMessage(EMMessage message, boolean isRefresh) {
        // The bean carries both the message and the redraw choice, since a handler message has a
        // single obj slot.
        handler.sendMessage(handler.obtainMessage(HANDLER_ONDELETE_REFRESH_LIST, new MessageDeleteBean(message, isRefresh)));
    }


    /**
     * Removing pending messages first restarts the 200 ms delay, so calls inside that window end
     * in one refresh and one select; the refresh is queued first with the same delay, so it runs
     * before the select.
     */
    public void refreshSelectLast() {
        handler.removeMessages(HANDLER_MESSAGE_REFRESH_LIST);
        handler.removeMessages(HANDLER_MESSAGE_SELECT_LAST);
        handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_REFRESH_LIST, 200);
        handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_SELECT_LAST, 200);
    }


    public void loadDataComplete() {
        handler.sendEmptyMessage(HANDLER_LOADDATA_COMPLETE_LIST);
    }

    /**
     * The count is read when posting, not when the message runs 800 ms later; with no messages
     * arg1 keeps the default 0, and the handler case decides which row that selects.
     */
    public void setBottomSeekTo() {
        if (handler != null) {
            handler.removeMessages(HANDLER_MESSAGE_SEEK_TO);
            try {
                Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
                int count = getCount();
                if (count > 0) {
                    msg.arg1 = count;
                }
                handler.sendMessageDelayed(msg, 800);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues a full refresh after 100 ms, then, if rows exist, a seek after 800 ms using the count
     * read now, before that refresh has run; an empty list gets a select-last after 100 ms
     * instead.
     */
    public void refeshBottomSeekTo() {
        if (handler != null) {
            handler.removeMessages(HANDLER_MESSAGE_REFRESH_LIST);
            handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_REFRESH_LIST, 100);
            try {
                int count = getCount();
                if (count > 0) {
                    handler.removeMessages(HANDLER_MESSAGE_SEEK_TO);
                    Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
                    msg.arg1 = count;
                    handler.sendMessageDelayed(msg, 800);
                } else {
                    handler.removeMessages(HANDLER_MESSAGE_SELECT_LAST);
                    handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_SELECT_LAST, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void scrollToBottom() {
        if (handler != null) {
            // Drops any waiting scroll so only one is queued at a time.
            handler.removeMessages(HANDLER_SCROLL_BOTTOM_TO);
            handler.sendEmptyMessage(HANDLER_SCROLL_BOTTOM_TO);
        }
    }

    public void refreshSeekTo(int position) {
        // Unlike refresh, this does not check for a waiting refresh, so each call queues another
        // full rebuild.
        handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public EMMessage getItem(int position) {
        // Returns null past the end; getItemViewType and createChatRowPresenter both accept a null
        // message.
        if (messages != null && position < messages.size()) {
            return messages.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Worked: with 3 custom types this gives 14 + 3 + 2 = 19 slots, covering built-in codes 0
        // to 15 and custom codes 16 to 18 from getItemViewType.
        return customRowProvider != null && customRowProvider.getCustomChatRowTypeCount() > 0 ?
                (14 + customRowProvider.getCustomChatRowTypeCount()
                        + 2) : 16;
    }

    @Override
    public int getItemViewType(int position) {
        EMMessage message = getItem(position);
        if (message == null) {
            return -1;
        }
        // A custom type t of at least 1 maps to 13 + t + 2 = t + 15, so t = 1 gives 16, just above
        // the largest built-in code 15, and custom rows never share a code with built-in ones.
        if (customRowProvider != null && customRowProvider.getCustomChatRowType(message) > 0) {
            return 13 + customRowProvider.getCustomChatRowType(message) + 2;
        }
        // Text splits three ways in a fixed order: the big-expression flag wins over the card
        // type, then plain text; createChatRowPresenter uses the same order so the view type and
        // the presenter agree.
        if (message.getType() == EMMessage.Type.TXT) {
            if (message.getBooleanAttribute("em_is_big_expression", false)) {
                return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_EXPRESSION : MESSAGE_TYPE_SENT_EXPRESSION;
            } else if ("EMRectiveCardID".equals(message.getStringAttribute("type", ""))) {
                return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_CARD : MESSAGE_TYPE_SEND_CARD;
            } else {
                return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
            }
        } else if (message.getType() == EMMessage.Type.IMAGE) {
            return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
        } else if (message.getType() == EMMessage.Type.LOCATION) {
            return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LOCATION : MESSAGE_TYPE_SENT_LOCATION;
        } else if (message.getType() == EMMessage.Type.VOICE) {
            return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;
        } else if (message.getType() == EMMessage.Type.VIDEO) {
            return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO : MESSAGE_TYPE_SENT_VIDEO;
        } else if (message.getType() == EMMessage.Type.FILE) {
            return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_FILE : MESSAGE_TYPE_SENT_FILE;
        } else {
            // AdapterView treats -1 as its ignore type, so rows of this kind are not handed back
            // for reuse.
            return -1;// invalid
        }
    }



    /**
     * The checks here mirror getItemViewType; if one changes, the other must change the same way,
     * or a recycled view could carry a presenter for a different kind of message.
     */
    protected EaseChatRowPresenter createChatRowPresenter(EMMessage message, int position) {
        // to deal with custom chat row first
        if (customRowProvider != null && customRowProvider.getCustomChatRow(message, position, this) != null) {
            return customRowProvider.getCustomChatRow(message, position, this);
        }
        EaseChatRowPresenter presenter = null;
        if (message != null) {
            switch (message.getType()) {
                case TXT:
                    if (message.getBooleanAttribute("em_is_big_expression", false)) {
                        presenter = new ChatXBigExpressionPresenter();
                    } else if ("EMRectiveCardID".equals(message.getStringAttribute("type", ""))) {
                        presenter = new ChatCardPresenter();
                    } else {
                        presenter = new ChatNewTextPresenter();
                    }
                    break;
                case LOCATION:
                    presenter = new ChatXLocationPresenter();
                    break;
                case FILE:
                    presenter = new ChatNewFilePresenter();
                    break;
                case IMAGE:
                    presenter = new ChatNewImagePresenter();
                    try {
                        ((ChatNewImagePresenter)presenter).setTop(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case VOICE:
                    presenter = new ChatXVoicePresenter();
                    break;
                case VIDEO:
                    presenter = new ChatXVideoPresenter();
                    break;
                default:
                    break;
            }
        }else {
            // A null message, such as getItem returns past the end of the list, gets a
            // ChatlinePresenter.
            presenter = new ChatlinePresenter();
        }
        return presenter;
    }


    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EMMessage message = getItem(position);
        EaseChatRowPresenter presenter;
        if (convertView == null) {
            // A new row view is made only when the ListView has none to reuse; the presenter is
            // kept on it as the tag.
            presenter = createChatRowPresenter(message, position);
            convertView = presenter.createChatRow(context, message, position, this);
            convertView.setTag(presenter);
        } else {
            // The ListView only passes back a view made for the same view type, so the presenter
            // in the tag fits this message's kind.
            presenter = (EaseChatRowPresenter)convertView.getTag();
        }
        // Runs for new and recycled rows alike, binding the current message, click listener, style
        // and selection list.
        presenter.setup(message, position, itemClickListener, itemStyle, selectedMsgList);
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



    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds the adapter. The adapter must be built on the UI thread, because every case below
     * touches the ListView. All list changes run here, one at a time.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_ONDELETE_REFRESH_LIST:
                    MessageDeleteBean deleteBean = (MessageDeleteBean) msg.obj;
                    onMessageDelete(deleteBean);
                    break;
                case HANDLER_PARTIAL_REFRESH_LIST:
                    onPartailRefreshList();
                    break;
                case HANDLER_MESSAGE_REFRESH_LIST:
                    refreshList();
                    break;
                case HANDLER_ONRESUME_REFRESH_LIST:
                    onResumeRefreshList();
                    break;
                case HANDLER_RECEIVE_MSG:
                    List<EMMessage> emMessages = (List<EMMessage>) msg.obj;
                    onMessageReceive(emMessages);
                    break;
                case HANDLER_SEND_MSG:
                    EMMessage message = (EMMessage) msg.obj;
                    onSendMessage(message);
                    break;
                case HANDLER_UPDATE_MSG:
                    int position = (int) msg.obj;
                    updateItem(position);
                    break;
                case HANDLER_MESSAGE_SELECT_LAST:
                    try {
                        // With an empty or null list nothing is selected.
                        if (messages != null && messages.size() > 0) {
                            listView.setSelection(messages.size() - 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case HANDLER_MESSAGE_SEEK_TO:
                    try {
                        // arg1 is the count read when posting. Worked: posted with 5 and now
                        // holding 12 messages, 5 < 11 selects row 11; posted with 10 and still
                        // holding 10, 10 < 9 is false, so setSelection gets 10.
                        int arg = msg.arg1;
                        if (arg<messages.size()-1) {
                            listView.setSelection(messages.size() - 1);
                        }else {
                            listView.setSelection(arg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case HANDLER_SCROLL_BOTTOM_TO:
                    if (messages != null && messages.size() > 0) {
                        // Posting to the list view defers the cancel and the selection until after
                        // this handler case has returned, still on the same thread.
                        listView.post(new Runnable() {// 先取消正在进行的触摸, 再跳到最后一条
                            public void run() {
                                listView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
                                listView.setSelection(messages.size() - 1);
                            }
                        });
                    }
                    break;
                case HANDLER_LOADDATA_COMPLETE_LIST:
                    onLoadDataComplete();
                    break;
                default:
                    break;
            }
        }

        /**
         * 删除某一条消息
         */
        private void onMessageDelete(MessageDeleteBean deleteBean) {
            if (deleteBean != null){
                // Removal matches by equals on the message object and removes the first match.
                messages.remove(deleteBean.getMessage());
            }
            // With isRefresh false the row stays on screen until some later redraw.
            if (deleteBean.isRefresh()){
                notifyDataSetChanged();
            }
        }

        /**
         * 重新加载当前会话的数据
         */
        private void onResumeRefreshList() {
            onLoadDataComplete = false;
            getAllMessages();
            // The flag ends true even if no conversation was found, so from then on received
            // messages redraw and may scroll.
            onLoadDataComplete = true;
        }

        /**
         * 刷新可见的条目
         */
        private void onPartailRefreshList() {


            // Child index 0 holds the first visible position, so position i is child i - start;
            // with rows 20 to 27 visible, row 23 is child 3.
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();
            for (int i = start; i <= end; i++) {
                View view = listView.getChildAt(i - start);
                if (view != null) {
                    // Rebinds the existing row view in place instead of calling
                    // notifyDataSetChanged, so the item count and layout are not recalculated.
                    getView(i, view, listView);
                }
            }
        }

        /**
         * 修改某一个条项
         */
        private void updateItem(int position) {
            // Rows off screen are skipped; they pick up the replaced message the next time getView
            // binds them.
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();

            if (position >= start && position <= end) {
                View view = listView.getChildAt(position - start);
                if (view != null) {
                    getView(position, view, listView);
                }
            }
        }

        /**
         * 发送消息
         */
        private void onSendMessage(EMMessage message) {
            // Sent messages always scroll to the end, whatever isBottom says. A resent message is
            // already in the list.
            if (!messages.contains(message)) {
                messages.add(message);
            }
            // The redraw comes before the selection so the new last row exists when it is
            // selected.
            notifyDataSetChanged();
            listView.setSelection(messages.size() - 1);
        }

        /**
         * 接收消息
         */
        private void onMessageReceive(List<EMMessage> message) {
            // Before loading completes, messages are only appended without a redraw. The load then
            // clears the list and refills it from the conversation. A message already in the list
            // (the screen hands on the whole batch once for each of its messages) is not added again.
            for (EMMessage m : message) {
                // contains compares by equals, scanning the whole list for each incoming message.
                if (!messages.contains(m)) {
                    messages.add(m);
                }
            }
            if (onLoadDataComplete) {
                notifyDataSetChanged();
                if (isBottom) {
                    listView.setSelection(messages.size() - 1);
                }
            }
        }

        /**
         * 加载数据完成
         */
        private void onLoadDataComplete() {
            // With no conversation nothing happens and the flag stays false, so received messages
            // keep being appended without a redraw.
            if (conversation!= null) {
                if (messages == null) {
                    messages = new LinkedList<EMMessage>();
                }
                getAllMessages();
                // Queued rather than done here, so the selection runs after this case has refilled
                // and notified the list.
                handler.sendEmptyMessage(HANDLER_MESSAGE_SELECT_LAST);
                onLoadDataComplete = true;
            }
        }

        /**
         * 获取所有的消息
         */
        private void getAllMessages() {
            if (conversation == null) {
                if (ChatActivity.activityInstance != null) {
                    conversation = ChatActivity.activityInstance.conversation;
                }
            }
            // The list is cleared before the null check, so with no conversation found it ends
            // empty.
            messages.clear();
            if (conversation != null && messages != null) {
                messages.addAll(conversation.getAllMessages());
                conversation.markAllMessagesAsRead();//设置已到所有消息都已读
                notifyDataSetChanged();
            }
        }

        // Rebuilds from the conversation, dropping duplicates and, when joinTime is set, messages
        // not newer than it. Worked: with joinTime 1000, a message at 1000 is dropped and one at
        // 1001 is kept.
        private void refreshList() {
            if (conversation != null) {
                try {
                    List<EMMessage> eMessages = conversation.getAllMessages();
                    if (eMessages != null) {
                        List<EMMessage> messageSormList = new ArrayList<>();
                        for (EMMessage message : eMessages) {
                            // Null entries are skipped and duplicates are found by equals against
                            // the messages already kept.
                            if (message!=null&&!messageSormList.contains(message)) {
                                if (joinTime != 0) {
                                    if (message.getMsgTime() >joinTime) {
                                        messageSormList.add(message);
                                    } else {
                                        // The message is removed from the conversation through the
                                        // SDK, not only left out of this list.
                                        conversation.removeMessage(message.getMsgId());//此处是对加群之前的消息进行删除
                                    }

                                } else {
                                    messageSormList.add(message);
                                }
                            }
                        }
                        // The clear and the refill run in one handler case, so no redraw happens
                        // between them.
                        messages.clear();
                        messages.addAll(messageSormList);

                        conversation.markAllMessagesAsRead();//设置已到所有消息都已读
                        notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
