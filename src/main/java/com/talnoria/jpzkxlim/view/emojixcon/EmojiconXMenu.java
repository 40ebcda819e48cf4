package com.talnoria.jpzkxlim.view.emojixcon;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker panel of the chat input: a grid with the stickers of the selected group and a tab
 * row with one icon per group. A tap on a sticker reports it to the listener (ChatXInputMenu, which
 * hands big stickers on as onBigExpressionClicked).
 */
public class EmojiconXMenu extends LinearLayout {

    /** Taps on a sticker of any group. */
    public interface EmojiconMenuListener {
        void onExpressionClicked(EaseEmojicon emojicon);
    }

    private final List<EaseEmojiconGroupEntity> groups = new ArrayList<>();
    private final GridView grid;
    private final LinearLayout tabs;
    private final StickerAdapter adapter = new StickerAdapter();
    private int selected = -1;
    private EmojiconMenuListener listener;

    public EmojiconXMenu(Context context) {
        this(context, null);
    }

    public EmojiconXMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF4F4F4);

        grid = new GridView(context);
        grid.setNumColumns(4);
        grid.setGravity(Gravity.CENTER);
        grid.setVerticalSpacing(dp(8));
        grid.setPadding(dp(8), dp(8), dp(8), dp(8));
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EaseEmojicon emojicon = adapter.getItem(position);
                if (listener != null && emojicon != null) {
                    listener.onExpressionClicked(emojicon);
                }
            }
        });
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(200)));

        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setBackgroundColor(Color.WHITE);
        tabs = new LinearLayout(context);
        tabs.setOrientation(HORIZONTAL);
        scroll.addView(tabs);
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
    }

    public void setEmojiconMenuListener(EmojiconMenuListener listener) {
        this.listener = listener;
    }

    /** The first group added (the user's custom stickers), or null before any group was added. */
    public EaseEmojiconGroupEntity getEmojiconGroup() {
        return groups.isEmpty() ? null : groups.get(0);
    }

    /** Adds a group as a new tab; a group already shown is only redrawn. */
    public void addEmojiconGroup(EaseEmojiconGroupEntity group) {
        if (group == null) {
            return;
        }
        if (!groups.contains(group)) {
            groups.add(group);
            addTab(group);
        }
        if (selected < 0) {
            select(0);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws a group whose sticker list was replaced; oldCount is how many stickers it held
     * before. A group not shown yet is added.
     */
    public void addEmojiconGroup(int oldCount, EaseEmojiconGroupEntity group) {
        if (group == null) {
            return;
        }
        if (!groups.contains(group)) {
            addEmojiconGroup(group);
            return;
        }
        int index = groups.indexOf(group);
        if (index == selected) {
            adapter.setItems(group.getEmojiconList());
        }
    }

    private void addTab(EaseEmojiconGroupEntity group) {
        ImageView tab = new ImageView(getContext());
        tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        tab.setPadding(dp(10), dp(8), dp(10), dp(8));
        if (group.getIcon() != 0) {
            try {
                tab.setImageResource(group.getIcon());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final int index = groups.size() - 1;
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
            }
        });
        tabs.addView(tab, new LayoutParams(dp(60), ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void select(int index) {
        if (index < 0 || index >= groups.size()) {
            return;
        }
        selected = index;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setBackgroundColor(i == index ? 0xFFE0E0E0 : Color.TRANSPARENT);
        }
        adapter.setItems(groups.get(index).getEmojiconList());
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class StickerAdapter extends BaseAdapter {
        private List<EaseEmojicon> items = new ArrayList<>();

        void setItems(List<EaseEmojicon> list) {
            items = list != null ? list : new ArrayList<EaseEmojicon>();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public EaseEmojicon getItem(int position) {
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            image.setLayoutParams(new GridView.LayoutParams(dp(64), dp(64)));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            EaseEmojicon e = getItem(position);
            Glide.with(getContext()).clear(image);
            image.setImageDrawable(null);
            if (e != null) {
                try {
                    if (e.getIcon() != 0) {
                        image.setImageResource(e.getIcon());
                    } else if (e.getBigIcon() != 0) {
                        image.setImageResource(e.getBigIcon());
                    } else if (!TextUtils.isEmpty(e.getIconPath()) || !TextUtils.isEmpty(e.getBigIconPath())) {
                        String path = !TextUtils.isEmpty(e.getIconPath()) ? e.getIconPath() : e.getBigIconPath();
                        Glide.with(getContext()).load(path).into(image);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return image;
        }
    }
}
