package com.talnoria.jpzkxlim.view.presenternew;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.talnoria.jpzkxlim.dialog.HeadDialog;

import java.io.File;

/**
 * Image row: the picture's thumbnail (local thumbnail, local file, then remote thumbnail). In the
 * top list (setTop(true)) the thumbnails are smaller. An unhandled tap shows the picture full
 * size.
 */
public class ChatNewImagePresenter extends ChatRowBasePresenter {

    private ImageView imageView;
    private boolean top;

    public ChatNewImagePresenter() {
    }

    /** true for the compact top (followed members) list. */
    public void setTop(boolean top) {
        this.top = top;
    }

    @Override
    protected View onCreateBubble(Context cxt, FrameLayout bubble) {
        bubble.setPadding(dp(3), dp(3), dp(3), dp(3));
        imageView = new ImageView(cxt);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = top ? dp(80) : dp(140);
        bubble.addView(imageView, new FrameLayout.LayoutParams(size, size));
        return null;
    }

    @Override
    protected void onBindBubble(EMMessage message, boolean sent) {
        imageView.setImageDrawable(null);
        String source = source(message, true);
        if (!TextUtils.isEmpty(source)) {
            try {
                Glide.with(context).load(source).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Where to load the picture from: thumbnails first when thumb is true. */
    static String source(EMMessage message, boolean thumb) {
        if (!(message.getBody() instanceof EMImageMessageBody)) {
            return null;
        }
        EMImageMessageBody body = (EMImageMessageBody) message.getBody();
        String[] order = thumb
                ? new String[]{body.thumbnailLocalPath(), body.getLocalUrl(), body.getThumbnailUrl(), body.getRemoteUrl()}
                : new String[]{body.getLocalUrl(), body.getRemoteUrl(), body.thumbnailLocalPath(), body.getThumbnailUrl()};
        for (String s : order) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            if (s.startsWith("http") || new File(s).exists()) {
                return s;
            }
        }
        return null;
    }

    @Override
    protected void onBubbleClickDefault(EMMessage message) {
        String full = source(message, false);
        if (!TextUtils.isEmpty(full)) {
            try {
                new HeadDialog(context, full).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
