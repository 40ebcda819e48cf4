/*
 * Shows a dialog that downloads a video message's attachment when confirmed, shows progress on a
 * bar and passes the outcome to a listener. init() reads the local file path from the message's
 * video body, and the confirm button hides itself and starts the download. downloadVideo registers
 * a status callback on the message and then asks the chat client to fetch the attachment. Each
 * callback moves to the UI thread through the context, which therefore has to be an Activity. On
 * success the dialog closes and reports the local path; on error the partial file is removed, and
 * the dialog either reports a cancel or offers a retry.
 */
package com.talnoria.jpzkxlim.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVideoMessageBody;
import com.talnoria.jpzkxlim.R;
import com.superrtc.ContextUtils;

import java.io.File;

public class DownLoadDialog extends Dialog {

    private Context context;
    private ProgressBar progressBar = null;
    /**
     * Null when the dialog is built with the one-argument constructor. In that case init() skips
     * the path lookup, and confirm has no message to download, which ends in a caught exception.
     */
    private EMMessage emMessage = null;
    private String localFilePath;
    private String localThumb;
    private OnListener clickListener;
    public DownLoadDialog(Context context) {
        super(context, R.style.return_Dialog);
        this.context = context;
    }

    public DownLoadDialog(Context context, EMMessage emMessage) {
        super(context, R.style.return_Dialog);
        this.context = context;
        this.emMessage = emMessage;
    }



    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_downvideo, null);
        setContentView(view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        if(emMessage!=null){
            // The cast assumes a video message; any other body type throws ClassCastException
            // here, during onCreate.
            EMVideoMessageBody messageBody = (EMVideoMessageBody) emMessage.getBody();
            localFilePath = messageBody.getLocalUrl();
            localThumb = messageBody.getLocalThumb();
        }

        final TextView tvConfirm = (TextView)view.findViewById(R.id.tv_sendmsg_ok);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    // Hiding the button first stops a second download request while one is
                    // running; onError shows the button again for a retry.
                    tvConfirm.setVisibility(View.GONE);
                    downloadVideo(emMessage);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        try{
            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
            lp.width = (int) (d.widthPixels * 0.8);
            dialogWindow.setAttributes(lp);
        }catch (Exception e){e.printStackTrace();}
    }

    public void setClicklistener(OnListener clickListenerInterface) {
        this.clickListener = clickListenerInterface;
    }

    private void downloadVideo(EMMessage message) {
        // The callback must be registered before the download starts below, because it is the only
        // route by which progress and results reach this dialog.
        message.setMessageStatusCallback(new EMCallBack() {

            @Override
            public void onSuccess() {
                // Callbacks may arrive off the main thread, so view work is posted to the
                // Activity's UI thread.
                try{
                    ((Activity)(context)).runOnUiThread(new Runnable() {
                        @Override public void run() {
                            try {progressBar.setProgress(0);
                                dismiss();
                                if(clickListener!=null){
                                    clickListener.doConfirm(localFilePath);
                                }

                            }catch (Exception e){e.printStackTrace();}
                        }
                    });
                }catch (Exception e){e.printStackTrace();}
            }

            @Override
            public void onProgress(final int progress, String status) {
                Log.d("ease", "video progress:" + progress);
                try{
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override public void run() {
                            try {
                                // The value goes straight to the bar, so what it means depends on
                                // the bar's maximum in the layout.
                                progressBar.setProgress(progress);
                            }catch (Exception e){e.printStackTrace();}
                        }
                    });
                }catch (Exception e){e.printStackTrace();}
            }

            @Override
            public void onError(final int error, String msg) {
                Log.e("###", "offline file transfer error:" + msg);
                try{
                    // Deletes any partial file at the local path before deciding how to react.
                    File file = new File(localFilePath);
                    if (file.exists()) {
                        file.delete();
                    }

                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override public void run() {

                            try {
                                // Only FILE_NOT_FOUND reaches the listener and shows a toast. Any
                                // other code shows the button again so the download can be retried.
                                if (error == EMError.FILE_NOT_FOUND) {
                                    if(clickListener!=null){
                                        clickListener.doCancel();
                                    }
                                    Toast.makeText(ContextUtils.getApplicationContext(), R.string.Video_expired, Toast.LENGTH_SHORT).show();
                                } else {
                                    progressBar.setProgress(0);
                                    findViewById(R.id.tv_sendmsg_ok).setVisibility(View.VISIBLE);
                                }
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Resources.NotFoundException e){e.printStackTrace();}

            }
        });
        // Starts the fetch; results come back only through the callback above.
        EMClient.getInstance().chatManager().downloadAttachment(message);
    }

    /**
     * doConfirm receives the local file path after a successful download; doCancel is called only
     * for FILE_NOT_FOUND.
     */
    public interface OnListener {
        public void doConfirm(String localFilePath);
        public void doCancel();
    }

}
