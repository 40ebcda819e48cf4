package com.talnoria.jpzkxlim.view.presenternew;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVideoMessageBody;
import com.talnoria.jpzkxlim.activity.VideoActivity;

import java.io.File;
import java.util.Locale;

/**
 * Video row: the thumbnail with a play mark and the duration. An unhandled tap opens the video in
 * VideoActivity (local file if present, else the remote URL).
 */
public class ChatXVideoPresenter extends ChatRowBasePresenter {

    private ImageView thumbView;
    private TextView durationView;

    public ChatXVideoPresenter() {
    }

    @Override
    protected View onCreateBubble(Context cxt, FrameLayout bubble) {
        bubble.setPadding(dp(3), dp(3), dp(3), dp(3));
        thumbView = new ImageView(cxt);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbView.setBackgroundColor(0xFF333333);
        bubble.addView(thumbView, new FrameLayout.LayoutParams(dp(120), dp(160)));
        TextView play = textView(cxt, 30, Color.WHITE);
        play.setText("\u25B6");
        bubble.addView(play, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        durationView = textView(cxt, 11, Color.WHITE);
        durationView.setPadding(dp(4), dp(2), dp(4), dp(2));
        bubble.addView(durationView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        return null;
    }

    @Override
    protected void onBindBubble(EMMessage message, boolean sent) {
        thumbView.setImageDrawable(null);
        durationView.setText("");
        if (!(message.getBody() instanceof EMVideoMessageBody)) {
            return;
        }
        EMVideoMessageBody body = (EMVideoMessageBody) message.getBody();
        // The chat sends video lengths in milliseconds (BaseChatXFragment's gallery path, 11 * 1000 limit).
        int seconds = (body.getDuration() + 500) / 1000;
        durationView.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        String thumb = thumbOf(body);
        if (!TextUtils.isEmpty(thumb)) {
            try {
                Glide.with(context).load(thumb).into(thumbView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static String thumbOf(EMVideoMessageBody body) {
        if (!TextUtils.isEmpty(body.getLocalThumb()) && new File(body.getLocalThumb()).exists()) {
            return body.getLocalThumb();
        }
        return body.getThumbnailUrl();
    }

    @Override
    protected void onBubbleClickDefault(EMMessage message) {
        if (!(message.getBody() instanceof EMVideoMessageBody)) {
            return;
        }
        EMVideoMessageBody body = (EMVideoMessageBody) message.getBody();
        String path = body.getLocalUrl();
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            path = body.getRemoteUrl();
        }
        if (!TextUtils.isEmpty(path)) {
            VideoActivity.lauch(context, path, thumbOf(body));
        }
    }
}
