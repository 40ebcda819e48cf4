/*
 * Shows a two-option dialog anchored to the bottom of the screen; init() builds its layout when
 * the dialog is first created. Each option dismisses the dialog and then calls onOne or onTwo on
 * the listener. The listener is read at click time, so setClicklistener can be called before or
 * after show().
 */
package com.talnoria.jpzkxlim.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talnoria.jpzkxlim.R;

public class DeleGroupMsgDialog extends Dialog {

    private Context context = null;
    private OnListener clickListener;
    public DeleGroupMsgDialog(Context context) {
        super(context, R.style.return_Dialog);
        this.context = context;
    }



    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_delegroupmsg, null);
        setContentView(view);

        TextView tvOne = (TextView)view.findViewById(R.id.tv_imgsave_one);
        // tv_imgsave_three is the view that triggers onTwo.
        TextView tvTwo = (TextView)view.findViewById(R.id.tv_imgsave_three);


        tvTwo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        tvOne.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    dismiss();
                    // Dismissal happens before the callback, and any exception from the callback
                    // is caught and printed.
                    if(clickListener!=null){
                        clickListener.onOne();
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        });
        tvTwo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    dismiss();
                    if(clickListener!=null){
                        clickListener.onTwo();
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        });
        // A failure here only skips the sizing, because the content view is already set.
        try{
            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
            // Width is 90% of the screen, truncated: 1080 pixels give 972, and 1081 pixels give
            // 972 as well (972.9 truncated).
            lp.width = (int) (d.widthPixels * 0.9); // 宽度设置为屏幕的0.9
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
        }catch (Exception e){e.printStackTrace();}
    }

    public void setClicklistener(OnListener clickListenerInterface) {
        this.clickListener = clickListenerInterface;
    }

    public interface OnListener {
        public void onOne();
        public void onTwo();
    }

}
