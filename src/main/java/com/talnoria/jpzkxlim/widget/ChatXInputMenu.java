package com.talnoria.jpzkxlim.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatPrimaryMenu;
import com.talnoria.jpzkxlim.view.emojixcon.EmojiconXMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat input bar: the primary menu (text, voice, emoji and "+" buttons) on top, and below it
 * either the sticker panel (EmojiconXMenu) or the "+" grid of extend items (picture, camera, file,
 * location, call, shake ...). Sending, typing, hold-to-talk and sticker taps are reported to the
 * ChatInputMenuListener; extend items report to the listener they were registered with.
 */
public class ChatXInputMenu extends LinearLayout {

    private final EaseChatPrimaryMenu primaryMenu;
    private final FrameLayout extendContainer;
    private final EmojiconXMenu emojiconMenu;
    private final GridView extendGrid;
    private final List<ExtendItem> extendItems = new ArrayList<>();
    private final ExtendAdapter extendAdapter = new ExtendAdapter();
    private EaseChatInputMenu.ChatInputMenuListener listener;
    private boolean inited;

    public ChatXInputMenu(Context context) {
        this(context, null);
    }

    public ChatXInputMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatXInputMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF8F8F8);

        primaryMenu = new EaseChatPrimaryMenu(context);
        addView(primaryMenu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        extendContainer = new FrameLayout(context);
        extendContainer.setVisibility(GONE);
        addView(extendContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        emojiconMenu = new EmojiconXMenu(context);
        emojiconMenu.setVisibility(GONE);
        extendContainer.addView(emojiconMenu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        extendGrid = new GridView(context);
        extendGrid.setNumColumns(4);
        extendGrid.setVerticalSpacing(dp(12));
        extendGrid.setPadding(dp(8), dp(16), dp(8), dp(16));
        extendGrid.setAdapter(extendAdapter);
        extendGrid.setVisibility(GONE);
        extendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExtendItem item = extendItems.get(position);
                if (item.listener != null) {
                    item.listener.onClick(item.id, view);
                }
            }
        });
        extendContainer.addView(extendGrid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(220)));
    }

    /** Wires the bar; emojiconGroupList (may be null) adds sticker groups to the panel. */
    public void init(List<EaseEmojiconGroupEntity> emojiconGroupList) {
        if (inited) {
            return;
        }
        inited = true;
        if (emojiconGroupList != null) {
            for (EaseEmojiconGroupEntity group : emojiconGroupList) {
                emojiconMenu.addEmojiconGroup(group);
            }
        }
        primaryMenu.setChatPrimaryMenuListener(new EaseChatPrimaryMenu.EaseChatPrimaryMenuListener() {
            @Override
            public void onSendBtnClicked(String content) {
                if (listener != null) {
                    listener.onSendMessage(content);
                }
            }

            @Override
            public void onTyping(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onTyping(s, start, before, count);
                }
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                return listener != null && listener.onPressToSpeakBtnTouch(v, event);
            }

            @Override
            public void onToggleVoiceBtnClicked() {
                hideExtendMenuContainer();
            }

            @Override
            public void onToggleExtendClicked() {
                toggle(extendGrid, emojiconMenu);
            }

            @Override
            public void onToggleEmojiconClicked() {
                toggle(emojiconMenu, extendGrid);
            }

            @Override
            public void onEditTextClicked() {
                hideExtendMenuContainer();
            }
        });
        emojiconMenu.setEmojiconMenuListener(new EmojiconXMenu.EmojiconMenuListener() {
            @Override
            public void onExpressionClicked(EaseEmojicon emojicon) {
                if (emojicon.getType() == EaseEmojicon.Type.BIG_EXPRESSION) {
                    if (listener != null) {
                        listener.onBigExpressionClicked(emojicon);
                    }
                } else if (emojicon.getEmojiText() != null) {
                    primaryMenu.getEditText().append(EaseSmileUtils.getSmiledText(getContext(), emojicon.getEmojiText()));
                }
            }
        });
    }

    public void setChatInputMenuListener(EaseChatInputMenu.ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public EaseChatPrimaryMenu getPrimaryMenu() {
        return primaryMenu;
    }

    public EmojiconXMenu getEmojiconMenu() {
        return emojiconMenu;
    }

    /** Adds an item to the "+" grid: label string resource, icon drawable resource, id reported on tap. */
    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        addItem(nameRes, drawableRes, itemId, listener);
    }

    /**
     * Adds an item after the grid is built (e.g. "shake" once the user turns out to be a group
     * admin); an item with the same id is not added twice.
     */
    public void registerNewMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        addItem(nameRes, drawableRes, itemId, listener);
    }

    private void addItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        for (ExtendItem item : extendItems) {
            if (item.id == itemId) {
                return;
            }
        }
        ExtendItem item = new ExtendItem();
        item.nameRes = nameRes;
        item.drawableRes = drawableRes;
        item.id = itemId;
        item.listener = listener;
        extendItems.add(item);
        extendAdapter.notifyDataSetChanged();
    }

    /** Closes the sticker panel and the "+" grid. */
    public void hideExtendMenuContainer() {
        extendGrid.setVisibility(GONE);
        emojiconMenu.setVisibility(GONE);
        extendContainer.setVisibility(GONE);
    }

    /**
     * Back key: closes an open panel and returns false; returns true when nothing was open (the
     * screen may close).
     */
    public boolean onBackPressed() {
        if (extendContainer.getVisibility() == VISIBLE) {
            hideExtendMenuContainer();
            return false;
        }
        return true;
    }

    private void toggle(View show, View other) {
        if (extendContainer.getVisibility() == VISIBLE && show.getVisibility() == VISIBLE) {
            hideExtendMenuContainer();
            return;
        }
        hideKeyboard();
        other.setVisibility(GONE);
        show.setVisibility(VISIBLE);
        extendContainer.setVisibility(VISIBLE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(primaryMenu.getEditText().getWindowToken(), 0);
        }
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static class ExtendItem {
        int nameRes;
        int drawableRes;
        int id;
        EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener;
    }

    private class ExtendAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return extendItems.size();
        }

        @Override
        public Object getItem(int position) {
            return extendItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return extendItems.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout cell;
            ImageView icon;
            TextView label;
            if (convertView instanceof LinearLayout) {
                cell = (LinearLayout) convertView;
                icon = (ImageView) cell.getChildAt(0);
                label = (TextView) cell.getChildAt(1);
            } else {
                cell = new LinearLayout(getContext());
                cell.setOrientation(VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                icon = new ImageView(getContext());
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                cell.addView(icon, new LayoutParams(dp(56), dp(56)));
                label = new TextView(getContext());
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                label.setTextColor(0xFF666666);
                label.setGravity(Gravity.CENTER);
                cell.addView(label, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ExtendItem item = extendItems.get(position);
            try {
                icon.setImageResource(item.drawableRes);
            } catch (Exception e) {
                icon.setImageDrawable(null);
            }
            try {
                label.setText(item.nameRes);
            } catch (Exception e) {
                label.setText("");
            }
            return cell;
        }
    }
}
