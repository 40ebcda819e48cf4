package com.talnoria.jpzkxlim.view.presenternew;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;

import java.io.File;
import java.util.Locale;

/**
 * File row: a file icon, the name and the size. An unhandled tap opens a downloaded file with a
 * viewer app, or starts the download.
 */
public class ChatNewFilePresenter extends ChatRowBasePresenter {

    static final String FILE_PROVIDER = "com.talnoria.jpzkxlim.provider";

    private TextView nameView;
    private TextView sizeView;

    public ChatNewFilePresenter() {
    }

    @Override
    protected View onCreateBubble(Context cxt, FrameLayout bubble) {
        LinearLayout box = new LinearLayout(cxt);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout texts = new LinearLayout(cxt);
        texts.setOrientation(LinearLayout.VERTICAL);
        nameView = textView(cxt, 15, 0xFF222222);
        nameView.setMaxWidth(dp(180));
        nameView.setMaxLines(2);
        sizeView = textView(cxt, 11, 0xFF888888);
        texts.addView(nameView);
        texts.addView(sizeView);
        box.addView(texts);
        TextView icon = textView(cxt, 13, 0xFFFFFFFF);
        icon.setText("FILE");
        icon.setGravity(Gravity.CENTER);
        icon.setBackground(round(0xFF5C8DF6, dp(4)));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(40), dp(46));
        lp.leftMargin = dp(10);
        box.addView(icon, lp);
        return box;
    }

    @Override
    protected void onBindBubble(EMMessage message, boolean sent) {
        String name = "";
        long size = -1;
        if (message.getBody() instanceof EMFileMessageBody) {
            EMFileMessageBody body = (EMFileMessageBody) message.getBody();
            name = body.getFileName();
            if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(body.getLocalUrl())) {
                name = new File(body.getLocalUrl()).getName();
            }
            if (body instanceof EMNormalFileMessageBody) {
                size = ((EMNormalFileMessageBody) body).getFileSize();
            }
        }
        nameView.setText(TextUtils.isEmpty(name) ? "[文件]" : name);
        sizeView.setText(size >= 0 ? readableSize(size) : "");
    }

    static String readableSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024f);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f));
    }

    @Override
    protected void onBubbleClickDefault(EMMessage message) {
        if (!(message.getBody() instanceof EMFileMessageBody)) {
            return;
        }
        EMFileMessageBody body = (EMFileMessageBody) message.getBody();
        String local = body.getLocalUrl();
        if (!TextUtils.isEmpty(local) && new File(local).exists()) {
            File file = new File(local);
            try {
                Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER, file);
                String ext = file.getName().lastIndexOf('.') < 0 ? null : file.getName().substring(file.getName().lastIndexOf('.') + 1);
                String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, mime == null ? "*/*" : mime);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                EMClient.getInstance().chatManager().downloadAttachment(message);
                Toast.makeText(context, "正在下载文件", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
