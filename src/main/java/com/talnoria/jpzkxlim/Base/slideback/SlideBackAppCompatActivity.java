package com.talnoria.jpzkxlim.Base.slideback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base activity of every screen (through BaseActivity). When slideable, a drag that starts at the
 * left edge moves the content to the right; releasing it past a third of the width (or with a
 * fast fling) finishes the activity, otherwise the content slides back.
 */
public class SlideBackAppCompatActivity extends AppCompatActivity {

    private static final int EDGE_DP = 24;
    private static final int FLING_DP_PER_SECOND = 1000;

    private boolean slideable = true;
    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downY;
    private VelocityTracker velocityTracker;

    /** Turns the swipe-back gesture on or off; BaseActivity calls it before onCreate. */
    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    /** Hides the soft keyboard if a view of this window holds it. */
    public void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        } else if (getWindow() != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private View content() {
        return getWindow() == null ? null : getWindow().getDecorView().findViewById(android.R.id.content);
    }

    private float dp(int v) {
        return v * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!slideable) {
            return super.dispatchTouchEvent(ev);
        }
        View content = content();
        if (content == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = ev.getX() <= dp(EDGE_DP);
                dragging = false;
                downX = ev.getX();
                downY = ev.getY();
                if (tracking) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    velocityTracker.addMovement(ev);
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (!dragging && dx > dp(8) && dx > Math.abs(dy)) {
                        dragging = true;
                        // the children stop seeing this gesture
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (dragging) {
                        content.setTranslationX(Math.max(0, dx));
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking && dragging) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    float dx = ev.getX() - downX;
                    endTracking();
                    boolean close = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && (dx > content.getWidth() / 3f || vx > dp(FLING_DP_PER_SECOND));
                    settle(content, close);
                    return true;
                }
                endTracking();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void endTracking() {
        tracking = false;
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void settle(final View content, final boolean close) {
        float target = close ? content.getWidth() : 0;
        content.animate().translationX(target).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                content.animate().setListener(null);
                if (close) {
                    hideSoftKeyboard();
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        }).start();
    }
}
