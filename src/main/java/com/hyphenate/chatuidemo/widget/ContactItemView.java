package com.hyphenate.chatuidemo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnoria.jpzkxlim.R;

/**
 * A head row of the contact list ("新的朋友", "群聊"): an icon and a name, set in XML with
 * app:contactItemName and app:contactItemImage, followed by a thin divider.
 */
public class ContactItemView extends LinearLayout {

    public ContactItemView(Context context) {
        this(context, null);
    }

    public ContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        float density = context.getResources().getDisplayMetrics().density;

        String name = null;
        Drawable image = null;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ContactItemView);
            name = ta.getString(R.styleable.ContactItemView_contactItemName);
            image = ta.getDrawable(R.styleable.ContactItemView_contactItemImage);
            ta.recycle();
        }

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * density);
        row.setPadding(pad, (int) (8 * density), pad, (int) (8 * density));
        row.setBackgroundColor(Color.WHITE);

        ImageView avatar = new ImageView(context);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (image != null) {
            avatar.setImageDrawable(image);
        } else {
            GradientDrawable d = new GradientDrawable();
            d.setColor(0xFF2E7CF6);
            d.setCornerRadius(4 * density);
            avatar.setBackground(d);
        }
        row.addView(avatar, new LayoutParams((int) (40 * density), (int) (40 * density)));

        TextView nameView = new TextView(context);
        nameView.setText(name);
        nameView.setTextColor(0xFF222222);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameView.setPadding(pad, 0, 0, 0);
        row.addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View divider = new View(context);
        divider.setBackgroundColor(0xFFEEEEEE);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }
}
