package com.talnoria.jpzkxlim.view.presenternew;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.DateXUtils;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

import java.util.Date;

/**
 * A centred grey notice line instead of a bubble (recalled message, shake, member removed ...),
 * with the message time above it. A long press still reaches onBubbleLongClick (e.g. delete).
 */
public abstract class ChatNoticeRowPresenter extends EaseChatRowPresenter {

    protected TextView timeView;
    protected TextView noticeView;

    @Override
    protected View onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        float density = cxt.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(cxt);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (6 * density);
        root.setPadding(pad, pad, pad, pad);

        timeView = new TextView(cxt);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        timeView.setTextColor(0xFF999999);
        root.addView(timeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        noticeView = new TextView(cxt);
        noticeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        noticeView.setTextColor(Color.WHITE);
        noticeView.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x55000000);
        bg.setCornerRadius(4 * density);
        noticeView.setBackground(bg);
        noticeView.setPadding((int) (8 * density), (int) (3 * density), (int) (8 * density), (int) (3 * density));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (4 * density);
        root.addView(noticeView, lp);
        return root;
    }

    @Override
    protected void onBindChatRow(View chatRow, final EMMessage message, int position) {
        if (message == null) {
            chatRow.setVisibility(View.GONE);
            return;
        }
        chatRow.setVisibility(View.VISIBLE);
        timeView.setText(DateXUtils.getTimestampString(new Date(message.getMsgTime())));
        noticeView.setText(noticeText(message));
        noticeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EaseChatMessageList.MessageListItemClickListener l = getItemClickListener();
                if (l != null) {
                    l.onBubbleLongClick(message, v);
                }
                return true;
            }
        });
    }

    /** The notice shown for message. */
    protected abstract CharSequence noticeText(EMMessage message);
}
