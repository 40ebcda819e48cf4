package com.talnoria.jpzkxlim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The app's on/off switch: the served com.suke.widget.SwitchButton with a click callback that only
 * the user's own taps fire (setChecked from code does not). setEnableEffect(false) turns off the
 * animation and also ignores taps until it is turned back on, so a screen can keep the switch
 * still while it loads the real state.
 */
public class SwitchButton extends com.suke.widget.SwitchButton {

    /** Called after a tap changed the state. */
    public interface OnClickListener {
        void onClick(SwitchButton view, boolean isChecked);
    }

    private OnClickListener clickListener;
    private boolean touchable = true;
    /** The state last set from code or reported to the listener. */
    private boolean known;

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
        known = isChecked();
        // The served view also reports an animated setChecked when its animation ends: only a
        // change away from the state the code set is the user's.
        super.setOnCheckedChangeListener(new com.suke.widget.SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(com.suke.widget.SwitchButton view, final boolean isChecked) {
                if (isChecked == known) {
                    return;
                }
                known = isChecked;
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

    @Override
    public void setChecked(boolean checked) {
        known = checked;
        super.setChecked(checked);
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
