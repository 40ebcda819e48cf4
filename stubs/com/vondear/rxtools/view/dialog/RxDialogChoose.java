// Stand-in for RxTools (com.vondear.rxtools.view.dialog): a two-choice dialog (voice call / video call) built in code.
package com.vondear.rxtools.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RxDialogChoose extends Dialog {
    public enum LayoutType { TITLE, NO_TITLE }

    public interface OnInterface {
        void doConfirm();

        void doCancel();
    }

    private OnInterface onInterface;

    public RxDialogChoose(Context context, LayoutType type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (type == LayoutType.TITLE) root.addView(row(context, "请选择", null));
        root.addView(row(context, "语音通话", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onInterface != null) onInterface.doConfirm();
            }
        }));
        root.addView(row(context, "视频通话", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onInterface != null) onInterface.doCancel();
            }
        }));
        root.addView(row(context, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        setContentView(root);
    }

    private static TextView row(Context context, String text, View.OnClickListener l) {
        TextView tv = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setText(text);
        if (l != null) tv.setOnClickListener(l);
        return tv;
    }

    /** Confirm is the first choice (voice call), cancel the second (video call). */
    public void setOnInterface(OnInterface onInterface) {
        this.onInterface = onInterface;
    }
}
