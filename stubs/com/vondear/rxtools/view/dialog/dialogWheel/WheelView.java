// Stand-in for RxTools (com.vondear.rxtools.view.dialog.dialogWheel): a plain vertical picker wheel drawn in code; dragging moves the centre item.
package com.vondear.rxtools.view.dialog.dialogWheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    private final List<OnWheelChangedListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelViewAdapter adapter;
    private int current;
    private int visibleItems = 5;
    private boolean cyclic;
    private float lastY, offset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        int n = count();
        if (current >= n) current = Math.max(0, n - 1);
        offset = 0;
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public int getCurrentItem() {
        return current;
    }

    /** Out-of-range indexes wrap when cyclic, else are ignored; listeners hear about a change. */
    public void setCurrentItem(int index) {
        int n = count();
        if (n == 0) return;
        if (index < 0 || index >= n) {
            if (!cyclic) return;
            index = ((index % n) + n) % n;
        }
        if (index != current) {
            int old = current;
            current = index;
            for (OnWheelChangedListener l : new ArrayList<>(listeners)) l.onChanged(this, old, index);
        }
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    private float itemHeight() {
        return paint.getTextSize() * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (itemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        if (n == 0) return;
        float ih = itemHeight(), cy = getHeight() / 2f, cx = getWidth() / 2f;
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, cy - ih / 2, getWidth(), cy - ih / 2, paint);
        canvas.drawLine(0, cy + ih / 2, getWidth(), cy + ih / 2, paint);
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int idx = current + i;
            if (cyclic) idx = ((idx % n) + n) % n;
            else if (idx < 0 || idx >= n) continue;
            float y = cy + i * ih + offset;
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(String.valueOf(adapter.getItemText(idx)), cx, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || count() == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                float ih = itemHeight();
                int steps = Math.round(offset / ih);
                if (steps != 0) {
                    int target = current - steps;
                    if (!cyclic) target = Math.max(0, Math.min(count() - 1, target));
                    offset -= (current - target) * ih;
                    if (!cyclic && target == current) offset = Math.max(-ih / 2, Math.min(ih / 2, offset));
                    setCurrentItem(target);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
