package com.talnoria.jpzkxlim.view.presenternew;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.io.File;

/**
 * Voice row: a speaker mark and the length in seconds; the bubble grows with the length. An
 * unhandled tap plays the recording (local file, else the remote URL) and a second tap stops it;
 * only one voice message plays at a time. A received message not yet played has a red dot.
 */
public class ChatXVoicePresenter extends ChatRowBasePresenter {

    private static MediaPlayer player;
    private static String playingMsgId;
    private static ChatXVoicePresenter playingRow;

    private TextView iconView;
    private TextView lengthView;
    private View unreadDot;
    private LinearLayout box;
    private EMMessage bound;

    public ChatXVoicePresenter() {
    }

    @Override
    protected View onCreateBubble(Context cxt, FrameLayout bubble) {
        box = new LinearLayout(cxt);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        iconView = textView(cxt, 16, 0xFF333333);
        lengthView = textView(cxt, 14, 0xFF333333);
        return box;
    }

    @Override
    protected void onBindBubble(EMMessage message, boolean sent) {
        bound = message;
        int seconds = 0;
        if (message.getBody() instanceof EMVoiceMessageBody) {
            seconds = ((EMVoiceMessageBody) message.getBody()).getLength();
        }
        box.removeAllViews();
        if (sent) {
            box.addView(lengthView);
            box.addView(iconView);
        } else {
            box.addView(iconView);
            box.addView(lengthView);
        }
        lengthView.setText(seconds + "\u2033");
        lengthView.setPadding(dp(6), 0, dp(6), 0);
        box.setMinimumWidth(Math.min(dp(60) + seconds * dp(4), dp(200)));
        box.setGravity(Gravity.CENTER_VERTICAL | (sent ? Gravity.END : Gravity.START));
        showPlaying(message.getMsgId() != null && message.getMsgId().equals(playingMsgId));
        if (message.getMsgId() != null && message.getMsgId().equals(playingMsgId)) {
            playingRow = this;
        }

        if (unreadDot == null) {
            unreadDot = new View(context);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xFFE53935);
            unreadDot.setBackground(dot);
        }
        if (unreadDot.getParent() != null) {
            ((LinearLayout) unreadDot.getParent()).removeView(unreadDot);
        }
        if (!sent && !message.isListened()) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
            lp.leftMargin = dp(6);
            bubbleLine.addView(unreadDot, bubbleLine.indexOfChild(bubble) + 1, lp);
        }
    }

    private void showPlaying(boolean playing) {
        iconView.setText(playing ? "\u25A0" : "\u25B6");
    }

    @Override
    protected void onBubbleClickDefault(EMMessage message) {
        if (message.getMsgId() != null && message.getMsgId().equals(playingMsgId)) {
            stopPlaying();
            return;
        }
        if (!(message.getBody() instanceof EMVoiceMessageBody)) {
            return;
        }
        EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
        String source = body.getLocalUrl();
        if (TextUtils.isEmpty(source) || !new File(source).exists()) {
            source = body.getRemoteUrl();
            if (TextUtils.isEmpty(source)) {
                try {
                    EMClient.getInstance().chatManager().downloadAttachment(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(context, "语音下载中，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        stopPlaying();
        try {
            MediaPlayer mp = new MediaPlayer();
            player = mp;
            mp.setDataSource(source);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                }
            });
            mp.prepare();
            mp.start();
            playingMsgId = message.getMsgId();
            playingRow = this;
            showPlaying(true);
            if (message.direct() == EMMessage.Direct.RECEIVE && !message.isListened()) {
                message.setListened(true);
                if (unreadDot != null && unreadDot.getParent() != null) {
                    ((LinearLayout) unreadDot.getParent()).removeView(unreadDot);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopPlaying();
            Toast.makeText(context, "无法播放该语音", Toast.LENGTH_SHORT).show();
        }
    }

    /** Stops whatever voice message is playing. */
    static void stopPlaying() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ignored) {
            }
            player.release();
            player = null;
        }
        ChatXVoicePresenter row = playingRow;
        playingMsgId = null;
        playingRow = null;
        if (row != null && row.bound != null) {
            row.showPlaying(false);
        }
    }
}
