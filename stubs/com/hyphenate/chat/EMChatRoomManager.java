// Stand-in for the chat SDK (com.hyphenate.chat): in-memory service, see EMService.
package com.hyphenate.chat;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;

/** Chat rooms (made with EMService.createChatRoom): join, leave, look up. */
public class EMChatRoomManager {
    EMChatRoomManager() {}

    public void addChatRoomChangeListener(EMChatRoomChangeListener listener) { if (!EMService.roomListeners.contains(listener)) EMService.roomListeners.add(listener); }
    public void removeChatRoomListener(EMChatRoomChangeListener listener) { EMService.roomListeners.remove(listener); }

    public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
        EMChatRoom room;
        int err = 0;
        synchronized (EMService.LOCK) {
            room = EMService.rooms.get(roomId);
            if (EMService.current == null) err = EMError.USER_NOT_LOGIN;
            else if (room == null) err = EMError.CHATROOM_INVALID_ID;
            else room.members.add(EMService.current);
        }
        if (err == 0) callback.onSuccess(room);
        else callback.onError(err, "cannot join chat room " + roomId);
    }

    public void leaveChatRoom(String roomId) {
        synchronized (EMService.LOCK) {
            EMChatRoom room = EMService.rooms.get(roomId);
            if (room != null && EMService.current != null && !EMService.current.equals(room.owner)) room.members.remove(EMService.current);
        }
    }

    public EMChatRoom getChatRoom(String roomId) {
        synchronized (EMService.LOCK) {
            return EMService.rooms.get(roomId);
        }
    }
}
