package com.hyphenate.chatuidemo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.fragment.ChatkxlFragment;

/**
 * The chat screen. It opens the conversation named by the extras and hosts ChatkxlFragment, which
 * gets the same extras as its arguments.
 * Extras: "userId" (user or group id), "chatType" (1 one-to-one, 2 group, 3 chat room; default 1),
 * "groupidname", "isfriend", "forward_msg_id" (read by the fragment).
 */
public class ChatActivity extends BaseActivity {

    /** The open chat screen, or null. Other screens read it and may clear it. */
    public static ChatActivity activityInstance;

    /** User or group id of this chat. */
    public String toChatUsername;
    /** The conversation shown here; the chat fragment and its message adapter read it. */
    public EMConversation conversation;

    private int chatType = 1;
    private ChatkxlFragment chatFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityInstance = this;
        readExtras(getIntent());
        if (TextUtils.isEmpty(toChatUsername)) {
            finish();
            return;
        }
        openConversation();
        setContentView(R.layout.activity_chat_host);
        if (savedInstanceState == null) {
            chatFragment = new ChatkxlFragment();
            chatFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        } else {
            chatFragment = (ChatkxlFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        // The conversation is open: the fragment's list loads it once its views exist (it retries until then).
        chatFragment.loadDataComplete();
    }

    private void readExtras(Intent intent) {
        toChatUsername = intent.getStringExtra("userId");
        chatType = intent.getIntExtra("chatType", 1);
    }

    private void openConversation() {
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                EaseCommonUtils.getConversationType(chatType), true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The same chat stays open; another chat replaces this screen.
        String username = intent.getStringExtra("userId");
        if (toChatUsername != null && toChatUsername.equals(username)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (chatFragment != null && chatFragment.isAdded()) {
            chatFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activityInstance == this) {
            activityInstance = null;
        }
    }

    public String getToChatUsername() {
        return toChatUsername;
    }

    public int getChatType() {
        return chatType;
    }

    /** True for a group chat (chatType 2); one-to-one chats and chat rooms give false. */
    public boolean isGroup() {
        return chatType == 2;
    }
}
