// Stand-in for the chat SDK (com.hyphenate.chat): in-memory service, see EMService.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A group as the service holds it (one shared object; the getters return copies). */
public class EMGroup {
    final String groupId;
    String groupName;
    String owner;
    final Set<String> members = new LinkedHashSet<>(); // everyone, the owner and admins included
    final Set<String> admins = new LinkedHashSet<>();
    final Set<String> mutes = new LinkedHashSet<>();
    EMGroup(String groupId) { this.groupId = groupId; }
    public String getGroupId() { return groupId; }
    public String getGroupName() { return groupName; }
    public String getOwner() { return owner; }

    /** A new, modifiable list of the admins (the owner is not included). */
    public List<String> getAdminList() {
        synchronized (EMService.LOCK) {
            return new ArrayList<>(admins);
        }
    }

    /** A new list of all members, the owner included. */
    public List<String> getMembers() {
        synchronized (EMService.LOCK) {
            return new ArrayList<>(members);
        }
    }


    public List<String> getMuteList() {
        synchronized (EMService.LOCK) {
            return new ArrayList<>(mutes);
        }
    }

    boolean isOwnerOrAdmin(String user) { return user != null && (user.equals(owner) || admins.contains(user)); }
}
