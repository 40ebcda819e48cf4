package com.talnoria.jpzkxlim.view.presenternew;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMMessage;

/**
 * Contact-card row: the shared person's avatar (userhead), name (username) and number (usernum)
 * with the label "个人名片". Tapping it goes to the listener (the chat opens that profile).
 */
public class ChatCardPresenter extends ChatRowBasePresenter {

    private ImageView headView;
    private TextView nameView;
    private TextView numView;

    public ChatCardPresenter() {
    }

    @Override
    protected View onCreateBubble(Context cxt, FrameLayout bubble) {
        LinearLayout card = new LinearLayout(cxt);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setMinimumWidth(dp(200));

        LinearLayout top = new LinearLayout(cxt);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        headView = new ImageView(cxt);
        headView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headView.setBackground(round(0xFFDDDDDD, dp(4)));
        top.addView(headView, new LinearLayout.LayoutParams(dp(44), dp(44)));
        LinearLayout texts = new LinearLayout(cxt);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(dp(8), 0, 0, 0);
        nameView = textView(cxt, 15, 0xFF222222);
        numView = textView(cxt, 12, 0xFF888888);
        texts.addView(nameView);
        texts.addView(numView);
        top.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        card.addView(top);

        View divider = new View(cxt);
        divider.setBackgroundColor(0x22000000);
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        dlp.topMargin = dp(8);
        dlp.bottomMargin = dp(4);
        card.addView(divider, dlp);
        TextView label = textView(cxt, 11, 0xFF999999);
        label.setText("个人名片");
        card.addView(label);
        return card;
    }

    @Override
    protected void onBindBubble(EMMessage message, boolean sent) {
        String name = message.getStringAttribute("username", "");
        String num = message.getStringAttribute("usernum", message.getStringAttribute("EMRectiveCardID", ""));
        String head = message.getStringAttribute("userhead", "");
        nameView.setText(TextUtils.isEmpty(name) ? message.getStringAttribute("sendCardID", "") : name);
        numView.setText(TextUtils.isEmpty(num) ? "" : "开心聊号:" + num);
        numView.setVisibility(TextUtils.isEmpty(num) ? View.GONE : View.VISIBLE);
        headView.setImageDrawable(null);
        if (!TextUtils.isEmpty(head)) {
            try {
                Glide.with(context).load(head).into(headView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
