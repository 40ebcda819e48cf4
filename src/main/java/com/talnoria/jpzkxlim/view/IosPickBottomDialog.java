package com.talnoria.jpzkxlim.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * iOS-style action sheet at the bottom of the screen: an optional title, one row per choice and a
 * "取消" row. Tapping a choice closes the sheet and reports its index.
 */
public class IosPickBottomDialog extends Dialog {

    public interface OnSelectedListener {
        void onSelected(int index);
    }

    private final Context context;
    private final LinearLayout itemsBox;
    private final TextView titleView;
    private OnSelectedListener onSelectedListener;

    public IosPickBottomDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(10), 0, dp(10), dp(10));

        itemsBox = new LinearLayout(context);
        itemsBox.setOrientation(LinearLayout.VERTICAL);
        itemsBox.setBackground(rounded(0xFFF7F7F7));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(0xFF8F8F8F);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleView.setPadding(dp(12), dp(12), dp(12), dp(12));
        titleView.setVisibility(View.GONE);
        root.addView(itemsBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = row("取消", 0xFF2E7CF6);
        cancel.setBackground(rounded(Color.WHITE));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52));
        lp.topMargin = dp(8);
        root.addView(cancel, lp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    /** Fills the sheet with the given choices (index order) and shows it. */
    public void show(String... items) {
        itemsBox.removeAllViews();
        // the title stays first; setTitle may still show or hide it later
        itemsBox.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (i > 0 || titleView.getVisibility() == View.VISIBLE) {
                    View line = new View(context);
                    line.setBackgroundColor(0xFFE0E0E0);
                    itemsBox.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                TextView item = row(items[i], 0xFF222222);
                final int index = i;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (onSelectedListener != null) {
                            onSelectedListener.onSelected(index);
                        }
                    }
                });
                itemsBox.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));
            }
        }
        super.show();
    }

    private TextView row(String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tv.setClickable(true);
        return tv;
    }

    private GradientDrawable rounded(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(dp(12));
        return d;
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }
}
