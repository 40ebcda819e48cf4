/*
 * Shows a confirmation dialog with an optional title and message, plus a checkbox whose state is
 * passed back on confirm. The constructors only store the texts. init() runs from onCreate, fills
 * the views, and wires close, confirm and a tap on the message that toggles the checkbox.
 * setShowDeleteAll may be called before or after creation: before, it only records the flag that
 * init() applies; after, it changes the row directly.
 */
package com.talnoria.jpzkxlim.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnoria.jpzkxlim.R;

public class DeleMsgDialog extends Dialog {

    private Context context = null;
    private OnListener clickListener;
    private String title = "";
    private String center = "";
    private LinearLayout deleteAll;
    /**
     * init() reads this flag; the row is shown by default.
     */
    private boolean isShowDeleteAll = true;
    public DeleMsgDialog(Context context) {
        super(context, R.style.return_Dialog);
        this.context = context;
    }

    public DeleMsgDialog(Context context,String title) {
        super(context, R.style.return_Dialog);
        this.context = context;
        this.title= title;
    }

    public DeleMsgDialog(Context context,String title,String center) {
        super(context, R.style.return_Dialog);
        this.context = context;
        this.title= title;
        this.center = center;
    }



    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_delemsg, null);
        setContentView(view);
        TextView tvTitle = (TextView)view.findViewById(R.id.tv_public_title);
        TextView content = (TextView)view.findViewById(R.id.tv_public_content);
        deleteAll = (LinearLayout)view.findViewById(R.id.ll_delete_all);
        final CheckBox checkbox_delemsg = (CheckBox)view.findViewById(R.id.checkbox_delemsg);
        // A false flag here hides the row as INVISIBLE, which keeps its space. setShowDeleteAll on
        // a created dialog uses GONE instead, which removes the row from the layout.
        deleteAll.setVisibility(isShowDeleteAll? View.VISIBLE:View.INVISIBLE);
        final TextView tvConfirm = (TextView)view.findViewById(R.id.tv_sendmsg_ok);
        // Null or empty texts leave whatever the layout defines.
        if(!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
        }
        if(!TextUtils.isEmpty(center)){
            content.setText(center);
        }


        TextView  tv_public_close= (TextView) view.findViewById(R.id.tv_public_close);
        // Close only dismisses; no listener method is called.
        tv_public_close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        // Tapping the message text flips the checkbox, so the whole message acts as its label.
        content.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(checkbox_delemsg!=null){checkbox_delemsg.setChecked(!checkbox_delemsg.isChecked());}
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    // The dialog is dismissed before doConfirm, and the callback runs only when a
                    // listener is set.
                    dismiss();
                    if(clickListener!=null  && checkbox_delemsg!=null){
                        clickListener.doConfirm(checkbox_delemsg.isChecked());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        try{
            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
            // Width is 80% of the screen, truncated: 1080 pixels give 864.
            lp.width = (int) (d.widthPixels * 0.8);
            dialogWindow.setAttributes(lp);
        }catch (Exception e){e.printStackTrace();}
    }

    public void setClicklistener(OnListener clickListenerInterface) {
        this.clickListener = clickListenerInterface;
    }
    public void setShowDeleteAll(boolean isShow){
        // deleteAll is null until init() runs, so before creation only the flag below takes
        // effect.
        if(deleteAll!=null){deleteAll.setVisibility(isShow?View.VISIBLE:View.GONE);};
        isShowDeleteAll = isShow;
    }
    public interface OnListener {
        public void doConfirm(boolean isCheck);
        public void doCancel();
    }

}
