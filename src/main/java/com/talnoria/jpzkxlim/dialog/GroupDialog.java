package com.talnoria.jpzkxlim.dialog;

import android.content.Context;

/**
 * Confirm dialog for group actions (GroupNameActivity keeps a field of this type). Same buttons and
 * listener as PublicDialog.
 */
public class GroupDialog extends PublicDialog {

    public GroupDialog(Context context, String message) {
        super(context, "温馨提示", message);
    }
}
