// Stand-in for the outgoing voice call screen (a call needs the device's audio and a call server).
package com.hyphenate.chatuidemo.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.AesUtils;
import com.talnoria.jpzkxlim.activity.PlainScreens;

/**
 * A plain stand-in for the outgoing call screen (extras "username" = callee, "isComingCall"):
 * it shows the callee and a hang-up button. Hanging up (or back) records the call in the chat with
 * the callee as a local TXT message with "is_voice_call" (VideoNewCallHXActivity: "is_video_call")
 * set, which the chat shows as a call-record row, and closes the screen. AppManager.isVideoVice()
 * reports these screens open by their class names.
 */
public class VoiceNewCallHXActivity extends BaseActivity {

    protected String username;
    private boolean recorded = false;

    protected boolean isVideo() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        username = getIntent().getStringExtra("username");
        LinearLayout body = PlainScreens.page(this, isVideo() ? "视频通话" : "语音通话");
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView callee = PlainScreens.add(body, PlainScreens.text(this, displayName(username), 22));
        callee.setGravity(Gravity.CENTER);
        TextView state = PlainScreens.add(body, PlainScreens.text(this, "正在呼叫...", 15));
        state.setGravity(Gravity.CENTER);
        PlainScreens.add(body, PlainScreens.button(this, "挂断", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        }));
    }

    private static String displayName(String username) {
        try {
            EaseUser user = DemoHelper.getInstance().getUserInfo(username);
            if (user != null && !TextUtils.isEmpty(user.getNickname())) {
                return user.getNickname();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return username == null ? "" : username;
    }

    @Override
    public void onBackPressed() {
        hangUp();
    }

    protected void hangUp() {
        if (!recorded && !TextUtils.isEmpty(username) && EMClient.getInstance().getCurrentUser() != null) {
            recorded = true;
            try {
                EMMessage message = EMMessage.createTxtSendMessage(AesUtils.I().encryptI("已取消"), username);
                message.setAttribute(isVideo() ? "is_video_call" : "is_voice_call", true);
                message.setStatus(EMMessage.Status.SUCCESS);
                EMClient.getInstance().chatManager().saveMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
