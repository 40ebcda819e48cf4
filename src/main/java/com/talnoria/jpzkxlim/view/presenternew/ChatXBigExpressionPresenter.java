package com.talnoria.jpzkxlim.view.presenternew;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;

/**
 * Sticker row: the sticker image without a bubble. A custom sticker is loaded from its
 * jpzim_big_expression_path (URL or file, GIFs animate); otherwise the sticker name is shown.
 */
public class ChatXBigExpressionPresenter extends ChatRowBasePresenter {

    private ImageView imageView;
    private TextView nameView;

    public ChatXBigExpressionPresenter() {
    }

    @Override
    protected View onCreateBubble(Context cxt, FrameLayout bubble) {
        bubble.setPadding(0, 0, 0, 0);
        imageView = new ImageView(cxt);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bubble.addView(imageView, new FrameLayout.LayoutParams(dp(110), dp(110)));
        nameView = textView(cxt, 14, 0xFF666666);
        nameView.setGravity(Gravity.CENTER);
        bubble.addView(nameView, new FrameLayout.LayoutParams(dp(110), dp(110)));
        return null;
    }

    @Override
    protected Drawable bubbleBackground(boolean sent) {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    protected void onBindBubble(EMMessage message, boolean sent) {
        String path = message.getStringAttribute(EaseConstant.MESSAGE_ATTR_IMG_EXPRESSION_PATH, null);
        if (!TextUtils.isEmpty(path)) {
            nameView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            try {
                Glide.with(context).load(path).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            String name = plainText(message);
            nameView.setText(TextUtils.isEmpty(name) ? "[表情]" : name);
            nameView.setBackground(round(0xFFEFEFEF, dp(8)));
        }
    }
}
