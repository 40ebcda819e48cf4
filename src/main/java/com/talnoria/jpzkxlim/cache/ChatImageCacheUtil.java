/*
 * Keeps the image messages of a single chat conversation in one lazily created instance, so that
 * an image viewer can page through them and find where to start. Callers set the peer id and chat
 * type with initEnv, may set a focus list and the top flag, and then call init, which rebuilds the
 * list from the chat SDK conversation. getImageNum and getImages only read the result of init.
 * When the top flag is on and the focus list is non-empty, init keeps only images sent by users in
 * that list.
 */
package com.talnoria.jpzkxlim.cache;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.cache.GroupWebBean;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatImageCacheUtil {

    private ChatImageCacheUtil() {
    }

    private static ChatImageCacheUtil instance = null;
    private static final Object OBJ = new Object();

    /**
     * Creation happens under OBJ, so concurrent first calls still build only one instance.
     */
    public static ChatImageCacheUtil I() {
        synchronized (OBJ) {
            if (instance == null) {
                instance = new ChatImageCacheUtil();
            }
        }
        return instance;
    }

    private String toChatUsername = "";
    private List<GroupWebBean.FocusBean> focusBeans = null;
    private int chatType;
    private long lastFiredMsgTime = 0;
    private volatile boolean isTop = false;
    private EMConversation conversation;
    private List<EMMessage> emMessages;
    private List<EMMessage> emMessageList;

    public void initEnv(String toChatUsername , int chatType) {
        this.toChatUsername = toChatUsername;
        this.chatType = chatType;
        // Empties in place the list object passed to setFocusBeans, because that method stores the
        // caller's reference without copying it; the field itself stays set.
        if (focusBeans != null) {
            focusBeans.clear();
        }
    }

    public void setLastFiredMsgTime(long lastFiredMsgTime) {
        this.lastFiredMsgTime = lastFiredMsgTime;
    }

    public long getLastFiredMsgTime() {
        return lastFiredMsgTime;
    }

    public synchronized void setTop(boolean isTop) {
        this.isTop = isTop;
    }

    public void setFocusBeans(List<GroupWebBean.FocusBean> focusBeans) {
        this.focusBeans = focusBeans;
    }

    public void init() {
        // The true argument makes the SDK create the conversation if none exists yet.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
        if (conversation != null) {
            //获取此会话的所有消息
            emMessages = conversation.getAllMessages();
            if (emMessages != null) {
                if (emMessageList == null) {
                    emMessageList = new ArrayList<>();
                }
                // The list object is reused and cleared, so each init replaces the contents
                // instead of appending, and references already returned by getImages see the new
                // contents.
                emMessageList.clear();
                for (EMMessage emMessage : emMessages) {
                    if (!isTop || focusBeans == null || focusBeans.size() <= 0) {
                        if (emMessage.getType() == EMMessage.Type.IMAGE) {
                            emMessageList.add(emMessage);
                        }
                    }else{
                        if (emMessage.getType() == EMMessage.Type.IMAGE) {
                            for (GroupWebBean.FocusBean focusBean : focusBeans){
                                if (emMessage.getFrom().equals(focusBean.getTarget_user_id())){
                                    // A sender who matches several focus entries would otherwise
                                    // be added once per match; with two entries for user u1, one
                                    // image from u1 is still added only once.
                                    if (!emMessageList.contains(emMessage)) {
                                        emMessageList.add(emMessage);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public int getImageNum(long localtime, String id) {
        // Matches by message id first and falls back to local time only when no id matched. If
        // neither matches, or init has not built the list, the result is 0, the same as the first
        // position.
        int currentItem = 0;
        if (emMessageList != null) {
            boolean isTime = true;
            for (int i = 0; i < emMessageList.size(); i++) {
                EMMessage emMessage = emMessageList.get(i);
                if (emMessage != null) {
                    EMImageMessageBody imageBody = (EMImageMessageBody) emMessage.getBody();
                    if (emMessage.getMsgId().equals(id)) {
                        currentItem = i;
                        isTime = false;
                        break;
                    }
                }
            }
            if (isTime) {
                for (int i = 0; i < emMessageList.size(); i++) {
                    EMMessage emMessage = emMessageList.get(i);
                    if (emMessage != null) {
                        if (emMessage.localTime() == localtime) {
                            currentItem = i;
                            break;
                        }
                    }
                }
            }

        }
        return currentItem;
    }

    public List<EMMessage> getImages() {
        // Returns the live list, or null until init has found a conversation with messages.
        return emMessageList;
    }
}
