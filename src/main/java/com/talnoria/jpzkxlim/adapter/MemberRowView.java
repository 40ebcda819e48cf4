package com.talnoria.jpzkxlim.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * One person/group row built in code, shared by the list adapters of this package: an optional
 * letter header, an optional check box, the avatar, a name with a tag and a second line, and a
 * divider. Every part is set on each bind, so recycled rows show no stale state.
 */
class MemberRowView extends LinearLayout {

    final TextView header;
    final CheckBox checkBox;
    final ImageView avatar;
    final TextView name;
    final TextView tag;
    final TextView sub;
    final LinearLayout row;

    MemberRowView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        header = new TextView(context);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        header.setTextColor(0xFF777777);
        header.setBackgroundColor(0xFFF2F2F2);
        header.setPadding(dp(12), dp(4), dp(12), dp(4));
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(Color.WHITE);
        row.setPadding(dp(12), dp(8), dp(12), dp(8));
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        checkBox = new CheckBox(context);
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        row.addView(checkBox, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        avatar = new ImageView(context);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFDDDDDD);
        bg.setCornerRadius(dp(4));
        avatar.setBackground(bg);
        row.addView(avatar, new LayoutParams(dp(40), dp(40)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(dp(12), 0, 0, 0);
        LinearLayout nameLine = new LinearLayout(context);
        nameLine.setOrientation(HORIZONTAL);
        nameLine.setGravity(Gravity.CENTER_VERTICAL);
        name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        name.setTextColor(0xFF222222);
        name.setSingleLine(true);
        nameLine.addView(name);
        tag = new TextView(context);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tag.setTextColor(Color.WHITE);
        tag.setPadding(dp(4), 0, dp(4), 0);
        LayoutParams tlp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.leftMargin = dp(6);
        nameLine.addView(tag, tlp);
        texts.addView(nameLine);
        sub = new TextView(context);
        sub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        sub.setTextColor(0xFF999999);
        texts.addView(sub);
        row.addView(texts, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        View divider = new View(context);
        divider.setBackgroundColor(0xFFEEEEEE);
        addView(divider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /** Sets every part; null or empty hides header, tag and sub; checked null hides the box. */
    void bind(String headerText, Boolean checked, String avatarUrl, int placeholder, String nameText, String tagText, int tagColor, String subText) {
        header.setVisibility(TextUtils.isEmpty(headerText) ? GONE : VISIBLE);
        header.setText(headerText);
        checkBox.setVisibility(checked == null ? GONE : VISIBLE);
        checkBox.setChecked(checked != null && checked);
        name.setText(nameText);
        tag.setVisibility(TextUtils.isEmpty(tagText) ? GONE : VISIBLE);
        tag.setText(tagText);
        GradientDrawable tagBg = new GradientDrawable();
        tagBg.setColor(tagColor);
        tagBg.setCornerRadius(dp(3));
        tag.setBackground(tagBg);
        sub.setVisibility(TextUtils.isEmpty(subText) ? GONE : VISIBLE);
        sub.setText(subText);
        RequestOptions options = new RequestOptions();
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        try {
            Glide.with(getContext()).load(avatarUrl).apply(options).into(avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
