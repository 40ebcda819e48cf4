package com.talnoria.jpzkxlim.view.chatrownew;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

/**
 * The row of a list slot without a message: a thin horizontal divider line.
 */
public class ChatlinePresenter extends EaseChatRowPresenter {

    public ChatlinePresenter() {
    }

    @Override
    protected View onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        float density = cxt.getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(cxt);
        int pad = (int) (12 * density);
        root.setPadding(pad * 2, pad / 2, pad * 2, pad / 2);
        View line = new View(cxt);
        line.setBackgroundColor(0xFFDDDDDD);
        root.addView(line, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));
        return root;
    }

    @Override
    protected void onBindChatRow(View chatRow, EMMessage message, int position) {
    }
}
