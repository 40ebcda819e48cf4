// Stand-in for the chat SDK (com.hyphenate): in-memory service, see com.hyphenate.chat.EMService.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    /** error is an EMError code, e.g. USER_LOGIN_ANOTHER_DEVICE when the session was taken away. */
    void onDisconnected(int error);
}
