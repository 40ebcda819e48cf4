package com.talnoria.jpzkxlim.view.presenternew;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;

import java.util.Locale;

/**
 * Location row: a pin, the address and the coordinates. An unhandled tap opens the place in a map
 * app (geo: link), if one is installed.
 */
public class ChatXLocationPresenter extends ChatRowBasePresenter {

    private TextView addressView;
    private TextView coordView;

    public ChatXLocationPresenter() {
    }

    @Override
    protected View onCreateBubble(Context cxt, FrameLayout bubble) {
        LinearLayout box = new LinearLayout(cxt);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        TextView pin = textView(cxt, 22, 0xFFE53935);
        pin.setText("\u25C9");
        box.addView(pin);
        LinearLayout texts = new LinearLayout(cxt);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(dp(8), 0, 0, 0);
        addressView = textView(cxt, 15, 0xFF222222);
        addressView.setMaxWidth(dp(200));
        coordView = textView(cxt, 11, 0xFF888888);
        texts.addView(addressView);
        texts.addView(coordView);
        box.addView(texts);
        return box;
    }

    @Override
    protected void onBindBubble(EMMessage message, boolean sent) {
        if (message.getBody() instanceof EMLocationMessageBody) {
            EMLocationMessageBody body = (EMLocationMessageBody) message.getBody();
            addressView.setText(body.getAddress());
            coordView.setText(String.format(Locale.US, "%.5f, %.5f", body.getLatitude(), body.getLongitude()));
        } else {
            addressView.setText("[位置]");
            coordView.setText("");
        }
    }

    @Override
    protected void onBubbleClickDefault(EMMessage message) {
        if (!(message.getBody() instanceof EMLocationMessageBody)) {
            return;
        }
        EMLocationMessageBody body = (EMLocationMessageBody) message.getBody();
        String uri = String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)", body.getLatitude(), body.getLongitude(),
                body.getLatitude(), body.getLongitude(), Uri.encode(body.getAddress() == null ? "" : body.getAddress()));
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
