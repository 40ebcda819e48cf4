package com.hyphenate.chatuidemo.ui;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.talnoria.jpzkxlim.activity.PlainScreens;

/**
 * Chat-room details (ChatkxlFragment, chat type 3, extra "roomId"): the room's id and name.
 */
public class ChatRoomDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String roomId = getIntent().getStringExtra("roomId");
        EMChatRoom room = EMClient.getInstance().chatroomManager().getChatRoom(roomId);
        LinearLayout body = PlainScreens.page(this, "聊天室详情");
        PlainScreens.add(body, PlainScreens.text(this, "聊天室ID: " + roomId, 15));
        PlainScreens.add(body, PlainScreens.text(this, room == null ? "聊天室不存在" : "名称: " + room.getName(), 15));
    }
}
