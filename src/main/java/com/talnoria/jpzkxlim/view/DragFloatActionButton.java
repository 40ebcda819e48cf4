package com.talnoria.jpzkxlim.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Round floating button that the user can drag inside its parent; a tap without dragging is a
 * click. With no image set it draws a blue circle with a down arrow ("scroll to bottom").
 */
public class DragFloatActionButton extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private final int touchSlop;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean dragged;

    public DragFloatActionButton(Context context) {
        this(context, null);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            float w = getWidth();
            float h = getHeight();
            float r = Math.min(w, h) / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xE02E7CF6);
            canvas.drawCircle(w / 2f, h / 2f, r, paint);
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r / 6f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            arrow.reset();
            arrow.moveTo(w / 2f - r / 2.5f, h / 2f - r / 6f);
            arrow.lineTo(w / 2f, h / 2f + r / 4f);
            arrow.lineTo(w / 2f + r / 2.5f, h / 2f - r / 6f);
            canvas.drawPath(arrow, paint);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                dragged = false;
                downX = lastX = rawX;
                downY = lastY = rawY;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragged && (Math.abs(rawX - downX) > touchSlop || Math.abs(rawY - downY) > touchSlop)) {
                    dragged = true;
                }
                if (dragged) {
                    moveBy(rawX - lastX, rawY - lastY);
                }
                lastX = rawX;
                lastY = rawY;
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (!dragged) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveBy(float dx, float dy) {
        float x = getX() + dx;
        float y = getY() + dy;
        if (getParent() instanceof ViewGroup) {
            View parent = (View) getParent();
            x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
        }
        setX(x);
        setY(y);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
