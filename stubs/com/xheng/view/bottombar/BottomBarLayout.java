// Stand-in for the xheng bottom bar (com.xheng.view.bottombar): a horizontal tab bar over its BottomBarItem children; the first is selected; each click selects and reports.
package com.xheng.view.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class BottomBarLayout extends LinearLayout {
    public interface OnItemSelectedListener {
        void onItemSelected(BottomBarItem bottomBarItem, int previousPosition, int currentPosition);
    }

    private final List<BottomBarItem> items = new ArrayList<>();
    private OnItemSelectedListener listener;
    private int current;

    public BottomBarLayout(Context context) {
        this(context, null);
    }

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (!(child instanceof BottomBarItem)) return;
        final BottomBarItem item = (BottomBarItem) child;
        items.add(item);
        item.setSelected(items.size() - 1 == current);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(items.indexOf(item));
            }
        });
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        items.remove(child);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Selects the tab and reports it, also when it is already the current one. */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= items.size()) return;
        int previous = current;
        current = position;
        for (int i = 0; i < items.size(); i++) items.get(i).setSelected(i == position);
        if (listener != null) listener.onItemSelected(items.get(position), previous, position);
    }

    public int getCurrentItem() {
        return current;
    }

    public BottomBarItem getBottomItem(int position) {
        return items.get(position);
    }

    public void setUnread(int position, int unreadNum) {
        if (position >= 0 && position < items.size()) items.get(position).setUnreadNum(unreadNum);
    }
}
