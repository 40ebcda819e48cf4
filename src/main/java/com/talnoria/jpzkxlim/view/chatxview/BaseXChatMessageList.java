/*
 * A chat message list view: it inflates a layout that holds a SwipeRefreshLayout around a ListView
 * and builds an item style from XML attributes. Calling init(String, int,
 * EaseCustomChatRowProvider, List) creates a BaseXChatMessageAdapter over the given messages and
 * attaches it to the ListView. Almost every public method then hands its work to that adapter and
 * does nothing while the adapter is still null. The exception is loadDataComplete, which keeps
 * retrying until the adapter exists.
 */
package com.talnoria.jpzkxlim.view.chatxview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.styles.EaseMessageListItemStyle;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.talnoria.jpzkxlim.R;

import java.util.ArrayList;
import java.util.List;

/**
 * message list
 *
 */
public class BaseXChatMessageList extends RelativeLayout {
    protected static final String TAG = "BaseXChatMessageList";

    protected Context context;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ListView listView;
    protected BaseXChatMessageAdapter messageAdapter;
    /**
     * Built once by parseStyle from XML attributes and given to each adapter that init creates.
     * With the one-argument constructor it stays null.
     */
    protected EaseMessageListItemStyle itemStyle;
    protected String toChatUsername;
    protected int chatType;
    /**
     * 加入到当前这个群的时间戳
     */
    private long joinTime;
    /**
     * defStyle is ignored; this delegates to the two-argument constructor, so XML attributes are
     * still parsed.
     */
    public BaseXChatMessageList(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public BaseXChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // parseStyle must run before any call to init(String, ...), because that call passes
        // itemStyle to the new adapter.
        parseStyle(context, attrs);
        init(context);
    }

    public BaseXChatMessageList(Context context) {
        // No AttributeSet is available here, so parseStyle is skipped and itemStyle stays null;
        // setShowUserNick and isShowUserNick then have no style to use.
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.ease_chat_message_list, this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
        listView = (ListView) findViewById(R.id.list);

    }

    /**
     * Calling this again builds a fresh adapter. The new adapter receives only itemStyle and the
     * given row provider, so a click listener set on the earlier adapter is not carried over.
     */
    public void init(String toChatUsername, int chatType, EaseCustomChatRowProvider customChatRowProvider, List<EMMessage> messages2) {
        this.chatType = chatType;
        this.toChatUsername = toChatUsername;
        messageAdapter = new BaseXChatMessageAdapter(context, toChatUsername, chatType, listView,messages2);
        messageAdapter.setItemStyle(itemStyle);
        messageAdapter.setCustomChatRowProvider(customChatRowProvider);
        listView.setAdapter(messageAdapter);
    }

    public void isBottom(boolean isBottom){
        if (messageAdapter!=null) {
            messageAdapter.isBottom(isBottom);
        }
    }


    protected void parseStyle(Context context, AttributeSet attrs) {
        // The values below are read by position in the EaseChatMessageList styleable array:
        // indices 0 and 1 are the bubble drawables, 2 is the avatar flag and 3 is the nick flag.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EaseChatMessageList);

        // If an attribute is absent, avatars are shown (default true) and nicknames are hidden
        // (default false).
        EaseMessageListItemStyle.Builder builder = new EaseMessageListItemStyle.Builder();
        // the other bubble background reads its own attribute index
        builder.showAvatar(ta.getBoolean(2, true))
                .showUserNick(ta.getBoolean(3, false))
                .myBubbleBg(ta.getDrawable(0))
                .otherBuddleBg(ta.getDrawable(1));
        itemStyle = builder.build();
        // The TypedArray goes back to the shared pool here, so it must not be read after this
        // line.
        ta.recycle();
    }

    /**
     * 设置当前用户加入时间戳
     * @param time
     */
    public void getJoinTime(long time){
        // Hands the time on to the adapter's own getJoinTime. Before init has run, the call is
        // dropped.
        if (messageAdapter != null)
            messageAdapter.getJoinTime(time);
    }

    /**
     * send message to listview
     *
     * @param message -- message to display
     */
    public void sendMessage(EMMessage message) {
        if(messageAdapter != null) {
            messageAdapter.sendMessage(message);
        }
    }

    /**
     * only refresh message which is received specified user
     *
     * @param message
     */
    public void receivedMessage(List<EMMessage> message) {
        if(messageAdapter != null) {
            messageAdapter.receivedMessage(message);
        }
    }

    /**
     * refresh listview for a single updated message
     *
     * @param message
     */
    public void updateMessage(EMMessage message) {
        if(messageAdapter != null) {
            // The adapter only accepts lists, so the single message is wrapped in a one-element
            // list.
            List<EMMessage > mes = new ArrayList<>();
            mes.add(message);
            messageAdapter.updateMessage(mes);
        }
    }

    /**
     * 更新message
     * @param message
     */
    public void updateMessage(List<EMMessage> message) {
        if(messageAdapter != null) {
            messageAdapter.updateMessage(message);
        }
    }

    public void refreshPartial() {
        if(messageAdapter != null) {
            messageAdapter.refreshPartial();
        }
    }

    public void onResumeRefresh(){
        if(messageAdapter != null) {
            messageAdapter.onResumeRefresh();
        }
    }

    /**
     * delete message from the list
     */
    public void onMessageDelete(EMMessage message, boolean b) {
        if(messageAdapter != null) {
            messageAdapter.deleteMessage(message, b);
        }
    }
    public void onMessageDelete(EMMessage message) {
        // Uses true as the adapter's second deleteMessage argument.
        onMessageDelete(message, true);
    }


    /**
     * refresh
     */
    public void refresh() {
        if(messageAdapter != null) {
            messageAdapter.refresh();
        }
    }

    /**
     * notify load complete; retries until the adapter exists
     */
    public void loadDataComplete() {
        if (messageAdapter != null) {
            messageAdapter.loadDataComplete();
        } else {
                  // Reschedules itself on the ListView's message queue every 100 ms until init has
                  // created the adapter. A completion signal sent too early is therefore delayed
                  // rather than lost.
                  listView.postDelayed(new Runnable() {
               @Override
                public void run() {
                  loadDataComplete();
               }
              }, 100);
        }
    }
    /**
     * refresh and select last
     */
    public void refreshSelectLast() {
        if(messageAdapter != null) {
            messageAdapter.refreshSelectLast();
        }
    }

    public void setBottomSeekTo() {
        if(messageAdapter != null) {
            messageAdapter.setBottomSeekTo();
        }
    }

    public void refreshBottomSeekTo(){
        if(messageAdapter != null) {
            // The adapter's method is spelled refeshBottomSeekTo.
            messageAdapter.refeshBottomSeekTo();
        }
    }

    public void refreshSeekTo(int position) {
        if(messageAdapter != null) {
            messageAdapter.refreshSeekTo(position);
        }
    }

    public void scrollToBottom(){
        if(messageAdapter != null) {
            messageAdapter.scrollToBottom();
        }
    }
    /**
     * 获取listview
     * @return
     */
    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout(){
        return swipeRefreshLayout;
    }

    /**
     * get message at the given position
     */
    public EMMessage getItem(int position) {
        // Unlike the other forwarding methods, this one has no null check on the adapter, so init
        // must have run first.
        return messageAdapter.getItem(position);
    }

    /**
     * set whether display username above bubble
     *
     * @param showUserNick
     */
    public void setShowUserNick(boolean showUserNick) {
        // Requires itemStyle from one of the constructors that take an AttributeSet.
        itemStyle.setShowUserNick(showUserNick);
    }
    public boolean isShowUserNick() {
        return itemStyle.isShowUserNick();
    }

    /**
     * set item click listener
     *
     * @param listener
     */
    public void setItemClickListener(EaseChatMessageList.MessageListItemClickListener listener) {
        if(messageAdapter != null) {
            messageAdapter.setItemClickListener(listener);
        }
    }

    public void setCustomChatRowProvider(EaseCustomChatRowProvider rowProvider) {
        if(messageAdapter != null) {
        	// Replaces the row provider that init passed to the adapter.
        	messageAdapter.setCustomChatRowProvider(rowProvider);
        }
    }

}
