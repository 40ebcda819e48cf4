package com.talnoria.jpzkxlim.view.bubblepopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Dark bubble menu shown above (or, with no room, below) a long-pressed view, one entry per
 * string. A tap on an entry reports its index and closes the menu; the menu also closes by
 * itself after 10 seconds.
 */
public class PopupList {

    public interface PopupListListener {
        /** Asked before showing; false keeps the menu closed. */
        boolean showPopupList(View adapterView, View contextView, int contextPosition);

        void onPopupListClick(View contextView, int contextPosition, int position);
    }

    static final long AUTO_DISMISS_MS = 10000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PopupWindow popupWindow;
    private final Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            hidePopupListWindow();
        }
    };

    public PopupList(Context context) {
        this.context = context;
    }

    public void show(final View anchor, List<String> items, final PopupListListener listener) {
        if (anchor == null || items == null || items.isEmpty()) {
            return;
        }
        if (listener != null && !listener.showPopupList(anchor, anchor, 0)) {
            return;
        }
        hidePopupListWindow();

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xEE333333);
        bg.setCornerRadius(dp(6));
        bar.setBackground(bg);
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(0x55FFFFFF);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, dp(20));
                lp.gravity = Gravity.CENTER_VERTICAL;
                bar.addView(line, lp);
            }
            TextView item = new TextView(context);
            item.setText(items.get(i));
            item.setTextColor(Color.WHITE);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setGravity(Gravity.CENTER);
            item.setPadding(dp(12), dp(9), dp(12), dp(9));
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePopupListWindow();
                    if (listener != null) {
                        listener.onPopupListClick(anchor, 0, position);
                    }
                }
            });
            bar.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        popupWindow = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                handler.removeCallbacks(autoDismiss);
            }
        });

        bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        int x = loc[0] + (anchor.getWidth() - bar.getMeasuredWidth()) / 2;
        int y = loc[1] - bar.getMeasuredHeight() - dp(4);
        if (y < dp(24)) {
            y = loc[1] + anchor.getHeight() + dp(4);
        }
        try {
            popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, Math.max(0, x), y);
        } catch (Exception e) {
            e.printStackTrace();
            popupWindow = null;
            return;
        }
        handler.postDelayed(autoDismiss, AUTO_DISMISS_MS);
    }

    public void hidePopupListWindow() {
        handler.removeCallbacks(autoDismiss);
        if (popupWindow != null) {
            try {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            popupWindow = null;
        }
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }
}
