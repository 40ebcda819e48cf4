// Stand-in for the chat SDK (com.hyphenate.chat): in-memory service, see EMService.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/** Groups seen by the logged-in user. Groups themselves are made by the backend (EMService.createGroup). */
public class EMGroupManager {
    EMGroupManager() {}

    public void addGroupChangeListener(EMGroupChangeListener listener) { if (!EMService.groupListeners.contains(listener)) EMService.groupListeners.add(listener); }
    public void removeGroupChangeListener(EMGroupChangeListener listener) { EMService.groupListeners.remove(listener); }

    /** The group if the logged-in user is a member, else null. */
    public EMGroup getGroup(String groupId) {
        synchronized (EMService.LOCK) {
            EMGroup g = EMService.groups.get(groupId);
            return g != null && g.members.contains(EMService.current) ? g : null;
        }
    }

    /** The groups the logged-in user belongs to. */
    public List<EMGroup> getAllGroups() {
        synchronized (EMService.LOCK) {
            List<EMGroup> list = new ArrayList<>();
            for (EMGroup g : EMService.groups.values()) if (g.members.contains(EMService.current)) list.add(g);
            return list;
        }
    }

    /** Groups always live in memory; nothing to load. */
    public void loadAllGroups() {
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        synchronized (EMService.LOCK) {
            return EMService.group(groupId);
        }
    }

    public void asyncGetGroupFromServer(String groupId, EMValueCallBack<EMGroup> callback) {
        EMGroup g;
        try {
            g = getGroupFromServer(groupId);
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getDescription());
            return;
        }
        callback.onSuccess(g);
    }

    /** Owner only. */
    public EMGroup addGroupAdmin(String groupId, String admin) throws HyphenateException { return changeAdmin(groupId, admin, true); }

    /** Owner only. */
    public EMGroup removeGroupAdmin(String groupId, String admin) throws HyphenateException { return changeAdmin(groupId, admin, false); }

    private EMGroup changeAdmin(String groupId, String admin, boolean add) throws HyphenateException {
        List<Runnable> ev = new ArrayList<>();
        EMGroup g;
        synchronized (EMService.LOCK) {
            String me = EMService.loggedIn();
            g = EMService.group(groupId);
            if (!me.equals(g.owner)) throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "only the owner can change admins");
            if (!g.members.contains(admin)) throw new HyphenateException(EMError.GROUP_NOT_JOINED, admin + " is not a member");
            EMService.changeAdmin(ev, groupId, admin, add, me);
        }
        EMService.fire(ev);
        return g;
    }

    /** Owner or admin lets the applicant in. */
    public void acceptApplication(String username, String groupId) throws HyphenateException {
        synchronized (EMService.LOCK) {
            EMGroup g = ownGroup(groupId);
            g.members.add(username);
        }
    }

    /** Owner or admin turns the applicant down (nothing changes in the group). */
    public void declineApplication(String username, String groupId, String reason) throws HyphenateException {
        synchronized (EMService.LOCK) {
            ownGroup(groupId);
        }
    }

    /** The logged-in user joins the group. */
    public EMGroup acceptInvitation(String groupId, String inviter) throws HyphenateException {
        synchronized (EMService.LOCK) {
            String me = EMService.loggedIn();
            EMGroup g = EMService.group(groupId);
            g.members.add(me);
            return g;
        }
    }

    /** The logged-in user stays out of the group. */
    public void declineInvitation(String groupId, String inviter, String reason) throws HyphenateException {
        synchronized (EMService.LOCK) {
            EMService.loggedIn();
            EMService.group(groupId);
        }
    }

    private static EMGroup ownGroup(String groupId) throws HyphenateException {
        String me = EMService.loggedIn();
        EMGroup g = EMService.group(groupId);
        if (!g.isOwnerOrAdmin(me)) throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "only the owner or an admin can do this");
        return g;
    }
}
