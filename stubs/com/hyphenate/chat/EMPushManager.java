// Stand-in for the chat SDK (com.hyphenate.chat): in-memory service, see EMService.
package com.hyphenate.chat;

/** Push settings of the logged-in user (kept; nothing is pushed). */
public class EMPushManager {
    EMPushManager() {}

    /** Stores the nickname shown in pushes; false when no one is logged in. */
    public boolean updatePushNickname(String nickname) {
        if (nickname == null) throw new IllegalArgumentException("nickname is null");
        synchronized (EMService.LOCK) {
            EMService.UserData d = EMService.me();
            if (d == null) return false;
            d.pushNickname = nickname;
            return true;
        }
    }
}
