package com.talnoria.jpzkxlim.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Simple title bar: a back arrow at the left (finishes the hosting activity) and a centred title.
 * The screens that name it only keep it as a field; HeaderView is the bar they show.
 */
public class TitleBar extends RelativeLayout {

    private final TextView titleView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (48 * density));
        setBackgroundColor(0xFF2E7CF6);

        TextView back = new TextView(context);
        back.setText("\u2039");
        back.setTextColor(Color.WHITE);
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        back.setGravity(Gravity.CENTER);
        LayoutParams lpBack = new LayoutParams((int) (48 * density), LayoutParams.MATCH_PARENT);
        lpBack.addRule(ALIGN_PARENT_LEFT);
        addView(back, lpBack);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTitle.addRule(CENTER_IN_PARENT);
        addView(titleView, lpTitle);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
