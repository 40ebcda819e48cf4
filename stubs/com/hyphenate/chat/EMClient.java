// Stand-in for the chat SDK (com.hyphenate.chat): in-memory service, see EMService.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMClientListener;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMultiDeviceListener;
import com.hyphenate.util.EMLog;
import com.superrtc.ContextUtils;

/** The one chat client of this process, on the in-memory service EMService. Callbacks run on the caller's thread. */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final EMChatRoomManager chatRoomManager = new EMChatRoomManager();
    private final EMPushManager pushManager = new EMPushManager();
    private EMOptions options = new EMOptions();

    private EMClient() {
    }

    public static EMClient getInstance() { return INSTANCE; }

    /** Keeps the context (ContextUtils) and the options. */
    public void init(Context context, EMOptions options) {
        ContextUtils.initialize(context);
        if (options != null) this.options = options;
    }

    public EMOptions getOptions() { return options; }
    public void setDebugMode(boolean debugMode) { EMLog.debugMode = debugMode; }

    /**
     * Logs in, replacing any logged-in user. Unknown account or wrong password: onError
     * (USER_NOT_FOUND / USER_AUTHENTICATION_FAILED). On success the connection listeners get
     * onConnected, then the callback onSuccess, then whatever waited for this user.
     */
    public void login(String username, String password, EMCallBack callback) {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("username or password is null or empty");
        }
        int err = EMService.login(username, password);
        if (err != 0) {
            callback.onError(err, err == EMError.USER_NOT_FOUND ? "user not found" : "wrong password");
            return;
        }
        for (EMConnectionListener l : EMService.connectionListeners) l.onConnected();
        callback.onSuccess();
        EMService.deliverWaiting();
    }

    /** Returns 0 (success). */
    public int logout(boolean unbindToken) {
        synchronized (EMService.LOCK) {
            EMService.current = null;
        }
        return 0;
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        logout(unbindToken);
        if (callback != null) callback.onSuccess();
    }

    /** True while a user is logged in (the session survives until logout). */
    public boolean isLoggedInBefore() { return getCurrentUser() != null; }
    public boolean isConnected() { return getCurrentUser() != null; }

    /** The logged-in user, or null. */
    public String getCurrentUser() {
        synchronized (EMService.LOCK) {
            return EMService.current;
        }
    }

    public EMChatManager chatManager() { return chatManager; }
    public EMGroupManager groupManager() { return groupManager; }
    public EMContactManager contactManager() { return contactManager; }
    public EMChatRoomManager chatroomManager() { return chatRoomManager; }
    public EMPushManager pushManager() { return pushManager; }
    public void addConnectionListener(EMConnectionListener listener) { if (!EMService.connectionListeners.contains(listener)) EMService.connectionListeners.add(listener); }
    public void removeConnectionListener(EMConnectionListener listener) { EMService.connectionListeners.remove(listener); }
    public void addMultiDeviceListener(EMMultiDeviceListener listener) { if (!EMService.multiDeviceListeners.contains(listener)) EMService.multiDeviceListeners.add(listener); }
    public void removeMultiDeviceListener(EMMultiDeviceListener listener) { EMService.multiDeviceListeners.remove(listener); }
    public void addClientListener(EMClientListener listener) { if (!EMService.clientListeners.contains(listener)) EMService.clientListeners.add(listener); }
    public void removeClientListener(EMClientListener listener) { EMService.clientListeners.remove(listener); }
}
