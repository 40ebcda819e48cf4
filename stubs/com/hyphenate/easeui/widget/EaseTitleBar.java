// Stand-in for the easeui fork (com.hyphenate.easeui.widget.EaseTitleBar): title bar built in code.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Left: an image button (leftLayout) and a text button (leftTxtLayout, "取消", hidden until asked
 * for). Centre: the title and a small second line (hidden while empty). Right: an image button.
 * The background is the theme's colorPrimary when it has one, else dark grey; text is white.
 */
public class EaseTitleBar extends RelativeLayout {
    protected final LinearLayout leftLayout;
    protected final ImageView leftImage;
    protected final TextView leftTxtLayout;
    protected final TextView titleView;
    protected final TextView lineTimeView;
    protected final LinearLayout rightLayout;
    protected final ImageView rightImage;

    public EaseTitleBar(Context context) {
        this(context, null);
    }

    public EaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int barHeight = dp(48);
        setMinimumHeight(barHeight);
        TypedValue primary = new TypedValue();
        boolean themed = context.getTheme().resolveAttribute(android.R.attr.colorPrimary, primary, true)
                && primary.type >= TypedValue.TYPE_FIRST_COLOR_INT && primary.type <= TypedValue.TYPE_LAST_COLOR_INT;
        setBackgroundColor(themed ? primary.data : Color.rgb(0x33, 0x33, 0x33));

        leftLayout = new LinearLayout(context);
        leftLayout.setGravity(Gravity.CENTER);
        leftLayout.setPadding(dp(12), 0, dp(12), 0);
        leftImage = new ImageView(context);
        leftLayout.addView(leftImage, new LinearLayout.LayoutParams(dp(24), dp(24)));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        addView(leftLayout, lp);

        leftTxtLayout = new TextView(context);
        leftTxtLayout.setText("取消");
        leftTxtLayout.setTextColor(Color.WHITE);
        leftTxtLayout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftTxtLayout.setGravity(Gravity.CENTER);
        leftTxtLayout.setPadding(dp(12), 0, dp(12), 0);
        leftTxtLayout.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        addView(leftTxtLayout, lp);

        LinearLayout center = new LinearLayout(context);
        center.setOrientation(LinearLayout.VERTICAL);
        center.setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxWidth(dp(220));
        center.addView(titleView);
        lineTimeView = new TextView(context);
        lineTimeView.setTextColor(Color.WHITE);
        lineTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        lineTimeView.setSingleLine(true);
        lineTimeView.setVisibility(GONE);
        center.addView(lineTimeView);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(center, lp);

        rightLayout = new LinearLayout(context);
        rightLayout.setGravity(Gravity.CENTER);
        rightLayout.setPadding(dp(12), 0, dp(12), 0);
        rightImage = new ImageView(context);
        rightLayout.addView(rightImage, new LinearLayout.LayoutParams(dp(24), dp(24)));
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        addView(rightLayout, lp);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
        lineTimeView.setTextColor(color);
    }

    /** Second line under the title (the peer's last-online text); "" or null hides it. */
    public void setTitleLineTime(String text) {
        lineTimeView.setText(text);
        lineTimeView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setLeftImageResource(int resId) {
        leftImage.setImageResource(resId);
    }

    public void setLeftLayoutClickListener(View.OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    /** Shows the "取消" text button in place of the left image (multi-select mode), or hides it. */
    public void setLeftTxtLayoutVisibility(boolean visible) {
        leftTxtLayout.setVisibility(visible ? VISIBLE : GONE);
        leftLayout.setVisibility(visible ? GONE : VISIBLE);
    }

    public void setLeftTxtLayoutClickListener(View.OnClickListener listener) {
        leftTxtLayout.setOnClickListener(listener);
    }

    public void setRightImageResource(int resId) {
        rightImage.setImageResource(resId);
    }

    public void setRightLayoutClickListener(View.OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }

    /** View.VISIBLE, View.INVISIBLE or View.GONE. */
    public void setRightLayoutVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }
}
