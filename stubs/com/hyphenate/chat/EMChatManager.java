// Stand-in for the chat SDK (com.hyphenate.chat): in-memory service, see EMService.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Messages and conversations of the logged-in user. */
public class EMChatManager {
    EMChatManager() {}

    /**
     * Sends from the logged-in user: the message goes into the sender's conversation and a copy into
     * each recipient's; then its status callback and, for a logged-in recipient, the listeners run.
     */
    public void sendMessage(EMMessage message) {
        String me;
        synchronized (EMService.LOCK) {
            me = EMService.current;
        }
        EMService.send(me, message);
    }

    public void addMessageListener(EMMessageListener listener) { if (!EMService.messageListeners.contains(listener)) EMService.messageListeners.add(listener); }
    public void removeMessageListener(EMMessageListener listener) { EMService.messageListeners.remove(listener); }

    /** The existing conversation, or null. */
    public EMConversation getConversation(String id) {
        synchronized (EMService.LOCK) {
            EMService.UserData d = EMService.me();
            return d == null ? null : EMService.conversation(d, id, null, false);
        }
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        synchronized (EMService.LOCK) {
            EMService.UserData d = EMService.me();
            return d == null ? null : EMService.conversation(d, id, type, createIfNotExists);
        }
    }

    /** The logged-in user's stored message with this id, or null. */
    public EMMessage getMessage(String msgId) {
        synchronized (EMService.LOCK) {
            EMService.UserData d = EMService.me();
            return d == null ? null : EMService.findMessage(d, msgId);
        }
    }

    /** Stores the message locally only (replacing one with the same id). */
    public void saveMessage(EMMessage message) {
        synchronized (EMService.LOCK) {
            EMService.UserData d = EMService.me();
            if (d == null) return;
            EMService.conversation(d, message.conversationId(), EMService.typeOf(message.chatType), true).add(message);
        }
    }

    /** Fetches the attachment to its local url; reports through the message's status callback. */
    public void downloadAttachment(EMMessage message) {
        int err = EMError.MESSAGE_INVALID;
        if (message.body instanceof EMFileMessageBody) {
            err = ((EMFileMessageBody) message.body).download();
        }
        if (message.callback == null) return;
        if (err == 0) {
            message.callback.onProgress(100, "");
            message.callback.onSuccess();
        } else {
            message.callback.onError(err, "download failed (error " + err + ")");
        }
    }

    /** Removes the logged-in user's sent message on both sides; the other side gets onMessageRecalled. */
    public void recallMessage(EMMessage message) throws HyphenateException {
        String me;
        synchronized (EMService.LOCK) {
            me = EMService.current;
        }
        EMService.recall(me, message);
    }

    /** Sends the read ack: the sender's copy becomes acked. */
    public void ackMessageRead(String to, String messageId) throws HyphenateException {
        synchronized (EMService.LOCK) {
            String me = EMService.loggedIn();
            EMMessage mine = EMService.findMessage(EMService.user(me), messageId);
            if (mine == null) throw new HyphenateException(EMError.MESSAGE_INVALID, "no message " + messageId);
            mine.acked = true;
            EMMessage theirs = EMService.findMessage(EMService.user(to), messageId);
            if (theirs != null) theirs.acked = true;
        }
    }

    /** Deletes the conversation; with deleteMessages false its messages come back if it is opened again. */
    public boolean deleteConversation(String username, boolean deleteMessages) {
        synchronized (EMService.LOCK) {
            EMService.UserData d = EMService.me();
            EMConversation c = d == null ? null : d.conversations.remove(username);
            if (c != null && !deleteMessages) d.hidden.put(username, c);
            return c != null;
        }
    }

    /** Conversations always live in memory; this gives each with nothing loaded its newest message. */
    public void loadAllConversations() {
        synchronized (EMService.LOCK) {
            EMService.UserData d = EMService.me();
            if (d == null) return;
            for (EMConversation c : d.conversations.values()) if (c.mem.isEmpty()) c.resetMemory();
        }
    }

    /** A snapshot of the logged-in user's conversations by id. */
    public Map<String, EMConversation> getAllConversations() {
        synchronized (EMService.LOCK) {
            EMService.UserData d = EMService.me();
            return d == null ? new LinkedHashMap<String, EMConversation>() : new LinkedHashMap<>(d.conversations);
        }
    }

    public int getUnreadMessageCount() {
        int n = 0;
        for (EMConversation c : getAllConversations().values()) n += c.getUnreadMsgCount();
        return n;
    }

    public void markAllConversationsAsRead() { for (EMConversation c : getAllConversations().values()) c.markAllMessagesAsRead(); }

    /**
     * Roaming: up to pageSize messages of the server history older than startMsgId ("" or null: the
     * newest), copied into the local conversation (created if needed). Oldest first.
     */
    public EMCursorResult<EMMessage> fetchHistoryMessages(String conversationId, EMConversation.EMConversationType type,
                                                          int pageSize, String startMsgId) throws HyphenateException {
        synchronized (EMService.LOCK) {
            EMService.UserData d = EMService.user(EMService.loggedIn());
            List<EMMessage> h = d.history.get(conversationId);
            if (h == null) h = new ArrayList<>();
            int end = startMsgId == null || startMsgId.isEmpty() ? h.size() : EMConversation.indexOf(h, startMsgId);
            if (end < 0) return new EMCursorResult<EMMessage>(new ArrayList<EMMessage>(), "");
            int start = Math.max(0, end - pageSize);
            List<EMMessage> page = new ArrayList<>(h.subList(start, end));
            if (!page.isEmpty()) {
                EMConversation c = EMService.conversation(d, conversationId, type, true);
                for (EMMessage m : page) if (c.find(m.msgId) == null) c.add(m);
            }
            return new EMCursorResult<>(page, start > 0 ? h.get(start).msgId : "");
        }
    }
}
