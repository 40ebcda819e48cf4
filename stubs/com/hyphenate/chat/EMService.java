// Stand-in for the chat SDK (com.hyphenate.chat): the in-memory chat service behind EMClient.
package com.hyphenate.chat;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMClientListener;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMError;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMMultiDeviceListener;
import com.hyphenate.exceptions.HyphenateException;
import com.superrtc.ContextUtils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat "server" plus the one client of this JVM, replacing the vendor's native SDK and cloud.
 *
 * State: accounts, per-user stores (conversations, server history for roaming, contacts,
 * invitations, commands waiting for the next login), groups and chat rooms. One user is logged in
 * at a time; logging in switches the current user. Listeners belong to the client (registered
 * through EMClient and the managers) and are called synchronously on the calling thread, after the
 * state change, and only for events that concern the user logged in now and that this user did not
 * cause through a manager call. Other users find the state when they log in; commands and
 * contact-invitation events sent to them while away are delivered after their next login.
 * Attachments are copied to files under dataDir() (server/ for uploads, users/NAME/ per user).
 *
 * The public static methods are for the backend stand-in and for tests: they make the chat-side
 * effects a real backend would make (accounts, groups, friendships) and fire the listeners.
 */
public final class EMService {
    static final Object LOCK = new Object();
    static final Map<String, String> accounts = new HashMap<>();
    static final Map<String, UserData> users = new HashMap<>();
    static final Map<String, EMGroup> groups = new LinkedHashMap<>();
    static final Map<String, EMChatRoom> rooms = new LinkedHashMap<>();
    static String current;
    static final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    static final List<EMGroupChangeListener> groupListeners = new CopyOnWriteArrayList<>();
    static final List<EMContactListener> contactListeners = new CopyOnWriteArrayList<>();
    static final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    static final List<EMChatRoomChangeListener> roomListeners = new CopyOnWriteArrayList<>();
    static final List<EMMultiDeviceListener> multiDeviceListeners = new CopyOnWriteArrayList<>();
    static final List<EMClientListener> clientListeners = new CopyOnWriteArrayList<>();
    private static long lastTime;
    private static long lastId;

    private EMService() {
    }

    /** What the service keeps for one user. */
    static final class UserData {
        final Map<String, EMConversation> conversations = new LinkedHashMap<>();
        final Map<String, EMConversation> hidden = new HashMap<>(); // deleted with deleteMessages=false
        final Map<String, List<EMMessage>> history = new HashMap<>(); // server-side copy, for roaming
        final Set<String> contacts = new LinkedHashSet<>();
        final Set<String> blacklist = new LinkedHashSet<>();
        final Map<String, String> invitations = new LinkedHashMap<>(); // inviter -> reason
        final List<EMMessage> waitingCmds = new ArrayList<>();
        final List<Runnable> waitingContactEvents = new ArrayList<>();
        String pushNickname;
    }

    interface Call<L> {
        void on(L listener);
    }

    interface Change {
        void apply(List<Runnable> events);
    }

    /** Applies a state change under the lock, then fires the events it queued. */
    static void change(Change c) {
        List<Runnable> ev = new ArrayList<>();
        synchronized (LOCK) {
            c.apply(ev);
        }
        fire(ev);
    }

    // ------------------------------------------------------------------ for the backend stand-in

    /** Creates the chat account, or sets its password. */
    public static void registerAccount(String username, String password) {
        synchronized (LOCK) {
            accounts.put(username, password);
            user(username);
        }
    }

    /** Creates the group (or replaces its name, owner and members). The owner is a member too. */
    public static void createGroup(String groupId, String groupName, String owner, List<String> members) {
        change(ev -> {
            EMGroup g = groups.get(groupId);
            if (g == null) {
                g = new EMGroup(groupId);
                groups.put(groupId, g);
            }
            boolean wasMember = g.members.contains(current);
            g.groupName = groupName;
            g.owner = owner;
            g.members.clear();
            g.members.add(owner);
            if (members != null) g.members.addAll(members);
            g.admins.retainAll(g.members);
            g.admins.remove(owner);
            g.mutes.retainAll(g.members);
            if (current != null && !wasMember && g.members.contains(current) && !current.equals(owner)) {
                post(ev, groupListeners, l -> l.onAutoAcceptInvitationFromGroup(groupId, owner, ""));
            }
        });
    }

    public static void addGroupMembers(String groupId, List<String> newMembers) {
        change(ev -> {
            EMGroup g = groups.get(groupId);
            if (g == null) return;
            boolean meIn = g.members.contains(current);
            for (final String u : newMembers) {
                if (!g.members.add(u)) continue;
                if (u.equals(current)) post(ev, groupListeners, l -> l.onAutoAcceptInvitationFromGroup(groupId, g.owner, ""));
                else if (meIn) post(ev, groupListeners, l -> l.onMemberJoined(groupId, u));
            }
        });
    }

    /** Removes the users (not the owner); the logged-in user gets onUserRemoved if removed, else onMemberExited. */
    public static void removeGroupMembers(String groupId, List<String> gone) {
        change(ev -> {
            EMGroup g = groups.get(groupId);
            if (g == null) return;
            for (final String u : gone) {
                if (u.equals(g.owner) || !g.members.contains(u)) continue;
                boolean meIn = g.members.contains(current);
                g.members.remove(u);
                g.admins.remove(u);
                g.mutes.remove(u);
                if (u.equals(current)) post(ev, groupListeners, l -> l.onUserRemoved(groupId, g.groupName));
                else if (meIn) post(ev, groupListeners, l -> l.onMemberExited(groupId, u));
            }
        });
    }

    public static void destroyGroup(String groupId) {
        change(ev -> {
            EMGroup g = groups.remove(groupId);
            if (g == null) return;
            if (g.members.contains(current)) post(ev, groupListeners, l -> l.onGroupDestroyed(groupId, g.groupName));
        });
    }

    /** The old owner stays a plain member; the new owner joins if needed and stops being an admin. */
    public static void changeGroupOwner(String groupId, String newOwner) {
        change(ev -> {
            EMGroup g = groups.get(groupId);
            if (g == null || newOwner.equals(g.owner)) return;
            final String old = g.owner;
            g.owner = newOwner;
            g.members.add(newOwner);
            g.admins.remove(newOwner);
            g.mutes.remove(newOwner);
            if (g.members.contains(current)) post(ev, groupListeners, l -> l.onOwnerChanged(groupId, newOwner, old));
        });
    }

    public static void addGroupAdmin(String groupId, String user) {
        change(ev -> changeAdmin(ev, groupId, user, true, null));
    }

    public static void removeGroupAdmin(String groupId, String user) {
        change(ev -> changeAdmin(ev, groupId, user, false, null));
    }

    public static void setGroupName(String groupId, String name) {
        synchronized (LOCK) {
            EMGroup g = groups.get(groupId);
            if (g != null) g.groupName = name;
        }
    }

    /** Mutes or unmutes a member: a muted member who is not owner or admin cannot send to the group. */
    public static void muteGroupMember(String groupId, String user, boolean muted) {
        change(ev -> {
            EMGroup g = groups.get(groupId);
            if (g == null || !g.members.contains(user) || (muted ? !g.mutes.add(user) : !g.mutes.remove(user))) return;
            final List<String> who = Collections.singletonList(user);
            if (g.members.contains(current)) {
                if (muted) post(ev, groupListeners, l -> l.onMuteListAdded(groupId, who, Long.MAX_VALUE));
                else post(ev, groupListeners, l -> l.onMuteListRemoved(groupId, who));
            }
        });
    }

    /** Makes a and b friends (drops pending invitations between them); fires onContactAdded on the logged-in side. */
    public static void addContact(String a, String b) {
        change(ev -> {
            befriend(a, b);
            if (a.equals(current)) post(ev, contactListeners, l -> l.onContactAdded(b));
            else if (b.equals(current)) post(ev, contactListeners, l -> l.onContactAdded(a));
        });
    }

    /** Ends the friendship on both sides; fires onContactDeleted on the logged-in side. */
    public static void deleteContact(String a, String b) {
        change(ev -> {
            user(a).contacts.remove(b);
            user(b).contacts.remove(a);
            if (a.equals(current)) post(ev, contactListeners, l -> l.onContactDeleted(b));
            else if (b.equals(current)) post(ev, contactListeners, l -> l.onContactDeleted(a));
        });
    }

    /** Sends a message as another user (e.g. a peer in a test), with the same delivery as sendMessage. */
    public static void sendMessageAs(String from, EMMessage message) { send(from, message); }

    /** Recalls the message msgId that user "from" sent, as that user; the logged-in side gets onMessageRecalled. */
    public static void recallMessageAs(String from, String msgId) throws HyphenateException {
        EMMessage m;
        synchronized (LOCK) {
            m = findMessage(user(from), msgId);
        }
        if (m == null) throw new HyphenateException(EMError.MESSAGE_INVALID, "no message " + msgId + " of " + from);
        recall(from, m);
    }

    public static void createChatRoom(String roomId, String name, String owner) {
        synchronized (LOCK) {
            EMChatRoom r = new EMChatRoom(roomId, name, owner);
            r.members.add(owner);
            rooms.put(roomId, r);
        }
    }

    /** Ends the current session from the server side (e.g. EMError.USER_LOGIN_ANOTHER_DEVICE); fires onDisconnected. */
    public static void disconnect(int errorCode) {
        synchronized (LOCK) {
            if (current == null) return;
            current = null;
        }
        for (EMConnectionListener l : connectionListeners) l.onDisconnected(errorCode);
    }

    /** Forgets all state and listeners and logs out (between tests). */
    public static void reset() {
        synchronized (LOCK) {
            accounts.clear();
            users.clear();
            groups.clear();
            rooms.clear();
            current = null;
            for (List<?> l : Arrays.asList(messageListeners, groupListeners, contactListeners, connectionListeners,
                    roomListeners, multiDeviceListeners, clientListeners)) l.clear();
        }
    }

    /** Root of the stand-in's files: the app's files dir, or the temp dir before there is a context. */
    public static File dataDir() {
        Context c = ContextUtils.getApplicationContext();
        return new File(c != null ? c.getFilesDir() : new File(System.getProperty("java.io.tmpdir")), "emstub");
    }

    // ------------------------------------------------------------------ helpers

    static File serverDir() { return new File(dataDir(), "server"); }
    static File userDir(String user) { return new File(dataDir(), "users/" + user); }

    static boolean copy(File src, File dst) {
        dst.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static long nextTime() {
        synchronized (LOCK) {
            lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
            return lastTime;
        }
    }

    static String nextId() {
        synchronized (LOCK) {
            lastId = Math.max(System.currentTimeMillis() * 1000, lastId + 1);
            return String.valueOf(lastId);
        }
    }

    static UserData user(String name) { return users.computeIfAbsent(name, k -> new UserData()); }

    /** The logged-in user's data, or null. */
    static UserData me() { return current == null ? null : user(current); }

    static <L> void post(List<Runnable> ev, final List<L> listeners, final Call<L> call) {
        ev.add(() -> {
            for (L l : listeners) call.on(l);
        });
    }

    static void fire(List<Runnable> ev) { for (Runnable r : ev) r.run(); }

    static EMConversation.EMConversationType typeOf(EMMessage.ChatType t) {
        return t == EMMessage.ChatType.GroupChat ? EMConversation.EMConversationType.GroupChat
                : t == EMMessage.ChatType.ChatRoom ? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.Chat;
    }

    static EMConversation conversation(UserData d, String id, EMConversation.EMConversationType type, boolean create) {
        EMConversation c = d.conversations.get(id);
        if (c == null) c = d.hidden.remove(id);
        if (c == null && create) c = new EMConversation(id, type);
        if (c != null) d.conversations.put(id, c);
        return c;
    }

    static EMMessage findMessage(UserData d, String msgId) {
        for (EMConversation c : d.conversations.values()) {
            EMMessage m = c.find(msgId);
            if (m != null) return m;
        }
        return null;
    }

    /** Puts the message into the user's conversation and server history. */
    static void store(String user, EMMessage m) {
        UserData d = user(user);
        String cid = m.conversationId();
        conversation(d, cid, typeOf(m.chatType), true).add(m);
        List<EMMessage> h = d.history.computeIfAbsent(cid, k -> new ArrayList<>());
        if (EMConversation.indexOf(h, m.msgId) < 0) EMConversation.insertSorted(h, m);
    }

    /** Deletes the message from the user's conversation and server history; returns the removed message. */
    static EMMessage unstore(String user, String cid, String msgId) {
        UserData d = user(user);
        List<EMMessage> h = d.history.get(cid);
        int i = h == null ? -1 : EMConversation.indexOf(h, msgId);
        EMMessage removed = i >= 0 ? h.remove(i) : null;
        EMConversation c = d.conversations.get(cid);
        EMMessage local = c == null ? null : c.remove(msgId);
        return local != null ? local : removed;
    }

    /** Everyone a message from sender reaches: the peer, or the group / room members; never the sender. */
    static List<String> recipients(String sender, EMMessage m) {
        List<String> r = new ArrayList<>();
        if (m.chatType == EMMessage.ChatType.Chat) {
            r.add(m.to);
        } else {
            EMGroup g = m.chatType == EMMessage.ChatType.GroupChat ? groups.get(m.to) : null;
            EMChatRoom room = m.chatType == EMMessage.ChatType.ChatRoom ? rooms.get(m.to) : null;
            if (g != null) r.addAll(g.members);
            if (room != null) r.addAll(room.members);
        }
        r.remove(sender);
        return r;
    }

    // ------------------------------------------------------------------ operations used by the managers

    /**
     * Sends m from sender: stores it in the sender's conversation (not for commands; a failed one
     * only locally), delivers a copy to each recipient, marks it SUCCESS or FAIL, calls its status
     * callback and then the message listeners if the logged-in user is a recipient.
     */
    static void send(String sender, EMMessage m) {
        int err = 0;
        boolean file = m.body instanceof EMFileMessageBody;
        List<EMMessage> received = new ArrayList<>();
        List<EMMessage> cmds = new ArrayList<>();
        synchronized (LOCK) {
            m.from = sender;
            m.direct = EMMessage.Direct.SEND;
            m.status = EMMessage.Status.INPROGRESS;
            if (sender == null) err = EMError.USER_NOT_LOGIN;
            else if (m.to == null || m.body == null) err = EMError.MESSAGE_INVALID;
            else if (m.chatType == EMMessage.ChatType.GroupChat) {
                EMGroup g = groups.get(m.to);
                if (g == null) err = EMError.GROUP_INVALID_ID;
                else if (!g.members.contains(sender)) err = EMError.GROUP_NOT_JOINED;
                else if (g.mutes.contains(sender) && !g.isOwnerOrAdmin(sender)) err = EMError.USER_MUTED;
            } else if (m.chatType == EMMessage.ChatType.ChatRoom) {
                EMChatRoom r = rooms.get(m.to);
                if (r == null) err = EMError.CHATROOM_INVALID_ID;
                else if (!r.members.contains(sender)) err = EMError.CHATROOM_NOT_JOINED;
            }
            if (err == 0 && file) err = ((EMFileMessageBody) m.body).upload(m.msgId);
            if (err == 0) {
                m.msgTime = nextTime();
                m.status = EMMessage.Status.SUCCESS;
                boolean cmd = m.body instanceof EMCmdMessageBody;
                if (!cmd) store(sender, m);
                for (String r : recipients(sender, m)) {
                    EMMessage c = m.copyFor(r);
                    if (cmd) {
                        if (r.equals(current)) cmds.add(c);
                        else if (!((EMCmdMessageBody) m.body).isDeliverOnlineOnly()) user(r).waitingCmds.add(c);
                        else continue;
                    } else {
                        store(r, c);
                        if (r.equals(current)) received.add(c);
                    }
                    m.delivered = true;
                }
                // a command to one's own account is for the account's other devices: it waits for the next login
                if (cmd && m.chatType == EMMessage.ChatType.Chat && m.to.equals(sender)) user(sender).waitingCmds.add(m.copyFor(sender));
            } else {
                m.status = EMMessage.Status.FAIL;
                // like the vendor's client, a message it could not send stays in the local conversation
                if (sender != null && m.to != null && m.body != null && !(m.body instanceof EMCmdMessageBody)) {
                    conversation(user(sender), m.conversationId(), typeOf(m.chatType), true).add(m);
                }
            }
        }
        if (m.callback != null) {
            if (err != 0) {
                m.callback.onError(err, "message not sent (error " + err + ")");
            } else {
                if (file) m.callback.onProgress(100, "");
                m.callback.onSuccess();
            }
        }
        if (!received.isEmpty()) for (EMMessageListener l : messageListeners) l.onMessageReceived(received);
        if (!cmds.isEmpty()) for (EMMessageListener l : messageListeners) l.onCmdMessageReceived(cmds);
    }

    /** Recall by its sender: removes the message from the sender's and every recipient's store and history. */
    static void recall(String who, EMMessage m) throws HyphenateException {
        List<EMMessage> recalled = new ArrayList<>();
        synchronized (LOCK) {
            if (who == null) throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
            if (!who.equals(m.from) || m.direct != EMMessage.Direct.SEND) {
                throw new HyphenateException(EMError.USER_PERMISSION_DENIED, "only the sender can recall a message");
            }
            if (m.status != EMMessage.Status.SUCCESS) throw new HyphenateException(EMError.MESSAGE_INVALID, "message was not sent");
            unstore(who, m.conversationId(), m.msgId);
            for (String r : recipients(who, m)) {
                EMMessage c = unstore(r, m.chatType == EMMessage.ChatType.Chat ? who : m.to, m.msgId);
                if (c != null && r.equals(current)) recalled.add(c);
            }
        }
        if (!recalled.isEmpty()) for (EMMessageListener l : messageListeners) l.onMessageRecalled(recalled);
    }

    /** Returns 0 or an EMError code; on success the user is the current one, with a fresh memory window. */
    static int login(String username, String password) {
        synchronized (LOCK) {
            String pw = accounts.get(username);
            if (pw == null) return EMError.USER_NOT_FOUND;
            if (!pw.equals(password)) return EMError.USER_AUTHENTICATION_FAILED;
            current = username;
            for (EMConversation c : user(username).conversations.values()) c.resetMemory();
            return 0;
        }
    }

    /** After a login: hands the commands and contact events that waited for this user to the listeners. */
    static void deliverWaiting() {
        List<EMMessage> cmds;
        List<Runnable> ev;
        synchronized (LOCK) {
            UserData d = me();
            if (d == null) return;
            cmds = new ArrayList<>(d.waitingCmds);
            ev = new ArrayList<>(d.waitingContactEvents);
            d.waitingCmds.clear();
            d.waitingContactEvents.clear();
        }
        fire(ev);
        if (!cmds.isEmpty()) for (EMMessageListener l : messageListeners) l.onCmdMessageReceived(cmds);
    }

    /** Fires the contact event now if target is logged in, else after target's next login. */
    static void contactEvent(List<Runnable> ev, String target, Call<EMContactListener> call) {
        if (target.equals(current)) post(ev, contactListeners, call);
        else post(user(target).waitingContactEvents, contactListeners, call);
    }

    static void befriend(String a, String b) {
        user(a).contacts.add(b);
        user(b).contacts.add(a);
        user(a).invitations.remove(b);
        user(b).invitations.remove(a);
    }

    static EMGroup group(String groupId) throws HyphenateException {
        EMGroup g = groups.get(groupId);
        if (g == null) throw new HyphenateException(EMError.GROUP_INVALID_ID, "group " + groupId + " does not exist");
        return g;
    }

    static String loggedIn() throws HyphenateException {
        if (current == null) throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        return current;
    }

    /** Adds or removes an admin; the logged-in member hears about it unless they are the operator. */
    static EMGroup changeAdmin(List<Runnable> ev, String groupId, final String user, boolean add, String operator) {
        EMGroup g = groups.get(groupId);
        if (g == null || !g.members.contains(user) || user.equals(g.owner)) return g;
        boolean changed = add ? g.admins.add(user) : g.admins.remove(user);
        if (changed && g.members.contains(current) && !current.equals(operator)) {
            if (add) post(ev, groupListeners, l -> l.onAdminAdded(groupId, user));
            else post(ev, groupListeners, l -> l.onAdminRemoved(groupId, user));
        }
        return g;
    }
}
