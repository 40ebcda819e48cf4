// Stand-in for the chat SDK (com.hyphenate.chat): in-memory service, see EMService.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation of one user. "store" is the local database (all kept messages, oldest first);
 * "mem" is the part loaded into memory: at login only the newest message, grown by
 * loadMoreMsgFromDB and by new messages. All access holds EMService.LOCK.
 */
public class EMConversation {
    public enum EMConversationType { Chat, GroupChat, ChatRoom }
    private final String id;
    private final EMConversationType type;
    final List<EMMessage> store = new ArrayList<>();
    final List<EMMessage> mem = new ArrayList<>();

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public String conversationId() { return id; }
    public EMConversationType getType() { return type; }

    /** The messages loaded into memory, oldest first (a copy). */
    public List<EMMessage> getAllMessages() {
        synchronized (EMService.LOCK) {
            return new ArrayList<>(mem);
        }
    }

    /**
     * Loads up to pageSize stored messages older than startMsgId (null or "": the newest ones) into
     * memory and returns them, oldest first. An unknown startMsgId gives an empty list.
     */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        synchronized (EMService.LOCK) {
            int end = startMsgId == null || startMsgId.isEmpty() ? store.size() : indexOf(store, startMsgId);
            if (end < 0) return new ArrayList<>();
            List<EMMessage> page = new ArrayList<>(store.subList(Math.max(0, end - pageSize), end));
            for (EMMessage m : page) {
                if (indexOf(mem, m.msgId) < 0) insertSorted(mem, m);
            }
            return page;
        }
    }

    /** Number of stored messages. */
    public int getAllMsgCount() {
        synchronized (EMService.LOCK) {
            return store.size();
        }
    }

    public int getUnreadMsgCount() {
        synchronized (EMService.LOCK) {
            int n = 0;
            for (EMMessage m : store) if (m.unread) n++;
            return n;
        }
    }

    public void markAllMessagesAsRead() {
        synchronized (EMService.LOCK) {
            for (EMMessage m : store) m.unread = false;
        }
    }

    public void markMessageAsRead(String msgId) {
        synchronized (EMService.LOCK) {
            int i = indexOf(store, msgId);
            if (i >= 0) store.get(i).unread = false;
        }
    }

    /** The newest message, or null. */
    public EMMessage getLastMessage() {
        synchronized (EMService.LOCK) {
            return store.isEmpty() ? null : store.get(store.size() - 1);
        }
    }

    /** Deletes the message from memory and the local store (the server history keeps it). */
    public void removeMessage(String msgId) {
        synchronized (EMService.LOCK) {
            remove(msgId);
        }
    }

    /** Deletes all messages from memory and the local store (the server history keeps them). */
    public void clearAllMessages() {
        synchronized (EMService.LOCK) {
            store.clear();
            mem.clear();
        }
    }

    /** Stores the message at its place by time (replacing one with the same id). */
    public boolean insertMessage(EMMessage msg) {
        synchronized (EMService.LOCK) {
            add(msg);
            return true;
        }
    }

    public void appendMessage(EMMessage msg) { insertMessage(msg); }

    void add(EMMessage m) {
        int i = indexOf(store, m.msgId);
        if (i >= 0) {
            store.set(i, m);
            int j = indexOf(mem, m.msgId);
            if (j >= 0) mem.set(j, m);
            else insertSorted(mem, m);
        } else {
            insertSorted(store, m);
            insertSorted(mem, m);
        }
    }

    EMMessage remove(String msgId) {
        int j = indexOf(mem, msgId);
        if (j >= 0) mem.remove(j);
        int i = indexOf(store, msgId);
        return i >= 0 ? store.remove(i) : null;
    }

    EMMessage find(String msgId) {
        int i = indexOf(store, msgId);
        return i >= 0 ? store.get(i) : null;
    }

    /** As after a fresh start: only the newest message in memory. */
    void resetMemory() {
        mem.clear();
        if (!store.isEmpty()) mem.add(store.get(store.size() - 1));
    }

    static int indexOf(List<EMMessage> list, String msgId) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).msgId.equals(msgId)) return i;
        return -1;
    }

    static void insertSorted(List<EMMessage> list, EMMessage m) {
        int i = list.size();
        while (i > 0 && list.get(i - 1).msgTime > m.msgTime) i--;
        list.add(i, m);
    }
}
