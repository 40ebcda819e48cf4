/*
 * Plays a local video whose file path (and optional thumbnail) arrives in the Intent, using the
 * MyJzvdStd player. The header's right-hand text copies that file into a downvideo folder on
 * external storage under a fresh UUID-based name, and the copy is then handed to the media
 * scanner. The copy runs in a MyAsyncTask background step. Show/dismiss messages sent through
 * mhandler drive the loading dialog around it, and the post-execute step runs only while
 * isViewActiveNew reports the activity alive.
 */
package com.talnoria.jpzkxlim.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.utils.ToolsUtils;
import com.talnoria.jpzkxlim.utils.UuidUtil;
import com.talnoria.jpzkxlim.view.CustomJzvd.MyJzvdStd;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.xheng.MyAsyncTask;
import com.xheng.asynctask.IDoInBackground;
import com.xheng.asynctask.IIsViewActive;
import com.xheng.asynctask.IPostExecute;
import com.xheng.asynctask.IPublishProgress;

import java.io.File;

public class VideoActivity extends BaseActivity {

    private MyJzvdStd myJzvdStd;
    private String localPath;
    private String localThumb;
    private MediaScannerConnection mMediaonnection;

    /**
     * Either extra may be null; onCreate leaves the player unset when localPath is empty, and the
     * thumbnail is optional.
     */
    public static void lauch(Context context,String localPath,String localThumb){
        Intent intent = new Intent();
        intent.setClass(context,VideoActivity.class);
        intent.putExtra("localPath",localPath);
        intent.putExtra("localThumb",localThumb);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localPath = getIntent().getStringExtra("localPath");
        localThumb = getIntent().getStringExtra("localThumb");
        View v = LayoutInflater.from(this).inflate(R.layout.activity_video, null, false);
        setContentView(v);
        HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickRightListener() {
            @Override
            public void onRightTextClick() {
                if (!TextUtils.isEmpty(localPath)){
                    // Each tap makes a new name, so saving the same video twice gives two separate
                    // copies.
                    downImage(localPath,UuidUtil.get32UUID());
                }

            }

            @Override
            public void onClickBack() {
                finish();
            }

            @Override
            public void onClickSearch() {

            }

            @Override
            public void onClickSaveOrAdd(View view) {

            }
        });
        if (!TextUtils.isEmpty(localPath)){
            myJzvdStd = (MyJzvdStd) findViewById(R.id.jz_video);
            // The second argument is the player title, left empty here.
            myJzvdStd.setUp(localPath,"");
            if (!TextUtils.isEmpty(localThumb)){
                Glide.with(this).load(localThumb).into(myJzvdStd.thumbImageView);

            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing every Jzvd player when the screen leaves the foreground stops playback from
        // continuing in the background.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress() returns true when the player consumed the back press itself, and then
        // the activity must not close.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }


    /**
     * These two constants only tell the handler's two message kinds apart.
     */
    private final int handlerone = 111;
    private final int handlertwo = 222;
    /**
     * Created during field initialisation on the main thread, so the no-argument Handler uses the
     * main looper and the dialog calls in handleMessage run on the UI thread.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case handlerone:

                    showLogdingDialog("保存中,请稍后...");

                    break;
                case handlertwo:

                    dismissLogdingDialog();

                    break;
                default:
                    break;
            }

            super.handleMessage(msg);

        }
    };
    private void downImage(final String path, final String name){
        if (mhandler != null){
            Message msg = mhandler.obtainMessage(handlerone);
            mhandler.sendMessage(msg);
        }

        MyAsyncTask.newBuilder().setDoInBackground(new IDoInBackground<Void,Integer,File>() {
            @Override
            public File doInBackground(IPublishProgress<Integer> publishProgress, Void... voids) {

                try {
                    File appDir = new File(Environment.getExternalStorageDirectory().getPath()  + File.separator
                            + "jpzim" + File.separator + "downvideo");

                    // mkdir creates only the last level, downvideo, and not a missing jpzim
                    // parent; if it cannot be created, the copy below fails and the task returns
                    // null.
                    if (!appDir.exists()) {
                        appDir.mkdir();
                    }

                    String fileName = name+".mp4";
                    try {
                        if (!TextUtils.isEmpty(path)){
                            String substring = new File(path).getName();
                            // Keeps the source extension. For example, clip.MOV gives ".MOV", so
                            // the copy is "<uuid>.MOV". A name with no dot makes lastIndexOf
                            // return -1, substring throws, the catch runs, and the default ".mp4"
                            // name stays.
                            substring = substring.substring(substring.lastIndexOf("."));
                            fileName = name+substring;
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    //复制更改文件名
                    File file1 = new File(path);
                    File file = new File(appDir, fileName);

                    // An existing file of the same name is never overwritten; the file is returned
                    // as it is.
                    if (!file.exists()){
                        ToolsUtils.copy(file1,file);
                    }


                    return file;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Null signals any failure; post-execute then only closes the dialog, with no
                // toast and no media scan.
                return null;            }
        }).setViewActive(new IIsViewActive() {
            @Override
            public boolean isViewActive() {
                // When this is false, MyAsyncTask is given no live view, so a finished copy does
                // not touch a closed screen.
                return isViewActiveNew();
            }
        }).setPostExecute(new IPostExecute<File>() {
            @Override
            public void onPostExecute(File image) {

                if (mhandler != null){
                    mhandler.removeMessages(handlerone);
                    mhandler.removeMessages(handlertwo);

                    // Dropping any queued show message first keeps a late handlerone from
                    // reopening the dialog after this dismiss, which runs 100 ms later.
                    mhandler.sendEmptyMessageDelayed(handlertwo,100);

                }

                if (image != null) {
                    showToast("保存成功:" + image.getAbsolutePath());
                    upImg(image.getPath());
                }
            }
        }).start();
    }


    public boolean isViewActiveNew(){
        // isDestroyed() exists only from API 17 (JELLY_BEAN_MR1), so older devices rely on
        // isFinishing() alone.
        return !isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed());
    }
    private void upImg(final String path){
        try {
            // The one-element array lets the anonymous client refer to the connection object
            // created in the same statement.
            final MediaScannerConnection[] conn = new MediaScannerConnection[1];
            conn[0] = new MediaScannerConnection(getApplicationContext(), new MediaScannerConnection.MediaScannerConnectionClient() {

                @Override
                public void onMediaScannerConnected() {
                    // Scanning can start only after the connection to the media scanner service is
                    // up, so the file is queued here rather than right after connect().
                    conn[0].scanFile(path, "video/*");
                }

                @Override
                public void onScanCompleted(String scannedPath, Uri uri) {
                    // The connection is released once the single file has been scanned;
                    // mMediaonnection still points to it afterwards.
                    conn[0].disconnect();
                }
            });
            mMediaonnection = conn[0];
            conn[0].connect();

        }catch (Exception e){

        }
    }
}
