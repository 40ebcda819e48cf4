// Stand-in for the chat SDK (com.hyphenate.chat): in-memory service, see EMService.
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends of the logged-in user. An invitation reaches the target's onContactInvited when the
 * target is logged in, else after their next login; the answer reaches the inviter the same way.
 */
public class EMContactManager {
    EMContactManager() {}

    public void setContactListener(EMContactListener listener) { if (!EMService.contactListeners.contains(listener)) EMService.contactListeners.add(listener); }
    public void removeContactListener(EMContactListener listener) { EMService.contactListeners.remove(listener); }

    /** Sends a friend invitation to username (who must have an account). */
    public void addContact(String username, String reason) throws HyphenateException {
        List<Runnable> ev = new ArrayList<>();
        synchronized (EMService.LOCK) {
            final String me = EMService.loggedIn();
            if (me.equals(username)) throw new HyphenateException(EMError.USER_PERMISSION_DENIED, "cannot add yourself");
            if (!EMService.accounts.containsKey(username)) throw new HyphenateException(EMError.USER_NOT_FOUND, "no user " + username);
            EMService.user(username).invitations.put(me, reason);
            EMService.contactEvent(ev, username, l -> l.onContactInvited(me, reason));
        }
        EMService.fire(ev);
    }

    /** Accepts username's invitation: both become friends; the inviter gets onFriendRequestAccepted. */
    public void acceptInvitation(String username) throws HyphenateException {
        List<Runnable> ev = new ArrayList<>();
        synchronized (EMService.LOCK) {
            final String me = EMService.loggedIn();
            EMService.befriend(me, username);
            EMService.contactEvent(ev, username, l -> l.onFriendRequestAccepted(me));
        }
        EMService.fire(ev);
    }

    /** Declines username's invitation; the inviter gets onFriendRequestDeclined. */
    public void declineInvitation(String username) throws HyphenateException {
        List<Runnable> ev = new ArrayList<>();
        synchronized (EMService.LOCK) {
            final String me = EMService.loggedIn();
            EMService.user(me).invitations.remove(username);
            EMService.contactEvent(ev, username, l -> l.onFriendRequestDeclined(me));
        }
        EMService.fire(ev);
    }

    /** Ends the friendship on both sides. */
    public void deleteContact(String username) throws HyphenateException {
        synchronized (EMService.LOCK) {
            String me = EMService.loggedIn();
            EMService.user(me).contacts.remove(username);
            EMService.user(username).contacts.remove(me);
        }
    }

    public List<String> getAllContactsFromServer() throws HyphenateException {
        synchronized (EMService.LOCK) {
            return new ArrayList<>(EMService.user(EMService.loggedIn()).contacts);
        }
    }

    public List<String> getBlackListUsernames() {
        synchronized (EMService.LOCK) {
            EMService.UserData d = EMService.me();
            return d == null ? new ArrayList<String>() : new ArrayList<>(d.blacklist);
        }
    }
}
