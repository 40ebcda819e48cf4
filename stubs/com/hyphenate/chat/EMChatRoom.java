// Stand-in for the chat SDK (com.hyphenate.chat): in-memory service, see EMService.
package com.hyphenate.chat;

import java.util.LinkedHashSet;
import java.util.Set;

/** A chat room (created with EMService.createChatRoom; users join and leave it). */
public class EMChatRoom {
    final String id;
    final String name;
    final String owner;
    final Set<String> members = new LinkedHashSet<>();

    EMChatRoom(String id, String name, String owner) {
        this.id = id;
        this.name = name;
        this.owner = owner;
    }

    public String getId() { return id; }
    public String getName() { return name; }

}
