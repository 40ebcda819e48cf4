// Stand-in for the chat SDK (com.hyphenate): in-memory service, see com.hyphenate.chat.EMService.
package com.hyphenate;

public interface EMContactListener {
    void onContactAdded(String username);
    void onContactDeleted(String username);
    void onContactInvited(String username, String reason);
    void onFriendRequestAccepted(String username);
    void onFriendRequestDeclined(String username);
}
