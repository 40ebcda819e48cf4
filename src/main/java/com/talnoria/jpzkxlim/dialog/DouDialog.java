package com.talnoria.jpzkxlim.dialog;

import android.content.Context;

/**
 * Confirms a "shake" (nudge) of a friend or of all group members. Shares PublicDialog.OnListener,
 * so DouDialog.OnListener is that same interface.
 */
public class DouDialog extends PublicDialog {

    public DouDialog(Context context, String message) {
        super(context, "抖一抖", message, "抖一下");
    }
}
