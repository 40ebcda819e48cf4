package com.talnoria.jpzkxlim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The app's on/off switch: the served com.suke.widget.SwitchButton with a click callback for its
 * change events: the user's taps, and setChecked from code while the effect is on (the served view
 * reports that change when its animation ends). setEnableEffect(false) turns off the animation,
 * so setChecked reports nothing, and also ignores taps until it is turned back on, so a screen can
 * keep the switch still while it loads the real state.
 */
public class SwitchButton extends com.suke.widget.SwitchButton {

    /** Called after a tap changed the state. */
    public interface OnClickListener {
        void onClick(SwitchButton view, boolean isChecked);
    }

    private OnClickListener clickListener;
    private boolean touchable = true;

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The served view's change events (taps, and animated setChecked) reach this listener.
        super.setOnCheckedChangeListener(new com.suke.widget.SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(com.suke.widget.SwitchButton view, final boolean isChecked) {
                // Posted: the served view forbids changing the state inside its own callback, and
                // callers may call setChecked from the click handler.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (clickListener != null) {
                            clickListener.onClick(SwitchButton.this, isChecked);
                        }
                    }
                });
            }
        });
    }

    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void setEnableEffect(boolean enable) {
        super.setEnableEffect(enable);
        touchable = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
