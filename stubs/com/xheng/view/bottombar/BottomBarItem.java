// Stand-in for the xheng bottom bar (com.xheng.view.bottombar): one tab (icon, title, unread badge). From XML it reads android:src (icon, may be a selector), android:text, android:textColor (may be a selector), android:textSize.
package com.xheng.view.bottombar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

public class BottomBarItem extends FrameLayout {
    private final ImageView icon;
    private final TextView title;
    private final TextView badge;

    public BottomBarItem(Context context) {
        this(context, null);
    }

    public BottomBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(12);
        box.addView(icon, new LinearLayout.LayoutParams((int) (24 * d), (int) (24 * d)));
        box.addView(title, new LinearLayout.LayoutParams(-2, -2));
        addView(box, new LayoutParams(-1, -1, Gravity.CENTER));
        badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(10);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth((int) (16 * d));
        badge.setPadding((int) (4 * d), 0, (int) (4 * d), 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        bg.setCornerRadius(8 * d);
        badge.setBackground(bg);
        badge.setVisibility(GONE);
        LayoutParams blp = new LayoutParams(-2, (int) (16 * d), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        blp.leftMargin = (int) (18 * d);
        addView(badge, blp);
        if (attrs != null) {
            int[] ids = {android.R.attr.src, android.R.attr.text, android.R.attr.textColor, android.R.attr.textSize};
            Arrays.sort(ids);
            TypedArray a = context.obtainStyledAttributes(attrs, ids);
            Drawable src = a.getDrawable(Arrays.binarySearch(ids, android.R.attr.src));
            if (src != null) icon.setImageDrawable(src);
            CharSequence text = a.getText(Arrays.binarySearch(ids, android.R.attr.text));
            if (text != null) title.setText(text);
            ColorStateList color = a.getColorStateList(Arrays.binarySearch(ids, android.R.attr.textColor));
            if (color != null) title.setTextColor(color);
            int size = a.getDimensionPixelSize(Arrays.binarySearch(ids, android.R.attr.textSize), 0);
            if (size > 0) title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            a.recycle();
        }
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setText(CharSequence text) {
        title.setText(text);
    }

    public TextView getTextView() {
        return title;
    }

    /** 0 or less hides the badge; above 99 shows "99+". */
    public void setUnreadNum(int num) {
        badge.setVisibility(num > 0 ? VISIBLE : GONE);
        badge.setText(num > 99 ? "99+" : String.valueOf(num));
    }

    public int getUnreadNum() {
        if (badge.getVisibility() != VISIBLE) return 0;
        String t = badge.getText().toString();
        return t.endsWith("+") ? 100 : Integer.parseInt(t);
    }
}
