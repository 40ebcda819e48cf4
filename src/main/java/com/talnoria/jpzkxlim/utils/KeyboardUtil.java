package com.talnoria.jpzkxlim.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes in an activity, from the visible part of its
 * window: when more than a quarter of the screen height is covered, the keyboard is open.
 */
public class KeyboardUtil {

    public interface KeyboardChangeListener {
        void onKeyboardShow(int height);

        void onKeyboardHide();
    }

    private final View root;
    private KeyboardChangeListener listener;
    private boolean shown;

    public KeyboardUtil(Activity activity) {
        root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int screenHeight = root.getRootView().getHeight();
                int covered = screenHeight - visible.bottom;
                boolean open = covered > screenHeight / 4;
                if (open != shown) {
                    shown = open;
                    if (listener != null) {
                        if (open) {
                            listener.onKeyboardShow(covered);
                        } else {
                            listener.onKeyboardHide();
                        }
                    }
                }
            }
        });
    }

    public void setOnKeyboardChangeListener(KeyboardChangeListener listener) {
        this.listener = listener;
    }
}
