/*
 * Shows a full-screen shake alert from a group owner or admin. lauch packs the group id, name,
 * portrait URL, sender nickname and grade into the Intent, and onCreate reads them back, fills the
 * title and avatar, and then starts looping vibration and sound through vibrateAndPlayTone. The
 * alert keeps repeating until the user taps a button or the activity is destroyed. The left button
 * stops it and closes the screen; the right button stops it, closes any open ChatActivity and
 * opens the group chat. mediaPlayer and vibrator are the state that onClick and onDestroy share
 * and stop.
 */
package com.talnoria.jpzkxlim.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.DemoModel;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.widget.EaseImageView;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.cache.NoDisturbChatManager;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.vondear.rxtools.RxDeviceTool;

import pl.droidsonroids.gif.GifImageView;

/**
 * 抖一抖Activity
 */
public class DouActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG  = "DouActivity";
    /**
     * Holds the title form of groupname: at most four characters, with an ellipsis added when the
     * name is longer.
     */
    private String stgroupname       = "";
    private String groupid   = "";
    private String groupname = "";
    private String grouphead = "";
    private String adminname = "";
    private TextView tv_dou_name     = null;
    private FrameLayout fr_dou_top   = null;
    private GifImageView rl_background;
    /**
     * Only the value 2 switches the title to the admin label; any other value, including the
     * default 0 when the extra is missing, keeps the owner label.
     */
    private int grade;
    /**
     * Created only when sound is enabled, so every place that uses it checks for null first.
     */
    private MediaPlayer mediaPlayer;
    protected Vibrator vibrator;
    /**
     * Millisecond time of the last alert; it starts at 0, so the first vibrateAndPlayTone call is
     * never throttled.
     */
    protected long lastNotifyTime;
    /**
     * Waits 0 ms, vibrates 180 ms, pauses 80 ms and vibrates 120 ms; vibrateAndPlayTone repeats it
     * from index 0 until cancel() is called.
     */
    protected static final long[] VIBRATION_PATTERN = new long[] { 0, 180, 80,120};
    protected AudioManager audioManager;
    private DemoModel settingsModel;
    /**
     * These extra keys must match the keys onCreate reads; grade travels as an int extra, the
     * others as strings.
     */
    public static void lauch(Context context, String EMReceiveID,String EMReceiveNikeName,String EMReceivePortrait,String EMUserNikeName, int grade){
        Intent intent = new Intent();
        intent.setClass(context, DouActivity.class);
        intent.putExtra("EMReceiveID", EMReceiveID);
        intent.putExtra("EMReceiveNikeName", EMReceiveNikeName);
        intent.putExtra("EMReceivePortrait", EMReceivePortrait);
        intent.putExtra("EMUserNikeName", EMUserNikeName);
        intent.putExtra("grade", grade);
        context.startActivity(intent);
    }
    protected static final long VIBRATION_A = 10000;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupid    = getIntent().getStringExtra("EMReceiveID");
        groupname  = getIntent().getStringExtra("EMReceiveNikeName");
        grouphead  = getIntent().getStringExtra("EMReceivePortrait");
        adminname  = getIntent().getStringExtra("EMUserNikeName");
        grade = getIntent().getIntExtra("grade", 0);

        setContentView(R.layout.activity_dou_new);

        tv_dou_name = (TextView) findViewById(R.id.tv_dou_name);

        rl_background = (GifImageView) findViewById(R.id.rl_background);

        Glide.with(this).asGif().load(R.drawable.douyidou).into(rl_background);

        String strgrade  = "群主";
        if(grade == 2){
            strgrade = "管理员";
        }


        // Example: groupname "ABCDEFG" (7 chars) becomes "ABCD...", while a name of four or fewer
        // characters is shown whole; a null or empty name leaves the layout's default text.
        if(!TextUtils.isEmpty(groupname)){
            if(groupname.length() > 4){
                stgroupname = groupname.substring(0,4)+"...";
            }else{
                stgroupname = groupname;
            }
            tv_dou_name.setText("来自群'"+stgroupname+"'"+strgrade+"的抖一抖");
        }
        if(!TextUtils.isEmpty(adminname)){
        }
        findViewById(R.id.fr_dou_left).setOnClickListener(this);
        findViewById(R.id.fr_dou_right).setOnClickListener(this);
        EaseImageView ivHeader = (EaseImageView) findViewById(R.id.ic_douf_head);
        // Must be set before vibrateAndPlayTone runs, because that method reads the notification,
        // vibrate and sound switches from it.
        settingsModel = DemoHelper.getInstance().getModel();

        // Both services come from the application context; if an exception is thrown here, the
        // alert is skipped but the screen still opens.
        try {
            audioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
            vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);

            vibrateAndPlayTone();

        }catch (Exception e){
            e.printStackTrace();
        }


        fr_dou_top = (FrameLayout) findViewById(R.id.fr_dou_top);
        try {
            // Sizes the top frame as a square with the screen width as its side; the params are
            // changed in onCreate, before the first layout pass.
            int w = RxDeviceTool.getScreenWidths(mActivity);
            ViewGroup.LayoutParams lp = fr_dou_top.getLayoutParams();
            lp.width = w;
            lp.height = w;
        }catch (Exception e){
            e.printStackTrace();
        }

        // The placeholder shows while the portrait loads; with no portrait URL, no load is started
        // and the view keeps its layout image.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.ic_set_head);

        if(!TextUtils.isEmpty(grouphead)){
            Glide.with(this).load(grouphead).apply(options).into(ivHeader);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Decline: both the tone and the vibration loop until they are stopped, so both are
            // stopped before the screen finishes.
            case R.id.fr_dou_left:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                if (vibrator != null) {
                    vibrator.cancel();
                }
                finish();
                break;
            case R.id.left_layout:
                finish();
                break;
            // Accept only acts when a group id is present; otherwise the tap does nothing and the
            // alert keeps running.
            case R.id.fr_dou_right:
                if(!TextUtils.isEmpty(groupid)){
                    try {
                        // An already open ChatActivity is finished before a new ChatActivity for
                        // this group is started.
                        if(ChatActivity.activityInstance != null){
                            ChatActivity.activityInstance.finish();
                        }
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                        }
                        if (vibrator != null) {
                            vibrator.cancel();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(mActivity, ChatActivity.class);
                    // chatType 2 is passed here, while DouFriendActivity passes no chatType for
                    // its single-user chat.
                    intent.putExtra("chatType", 2);
                    intent.putExtra("userId", groupid);
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Checks run in this order: a 1000 ms throttle, then silent ringer mode, then the group's
     * no-disturb flag and the user's notification switches. Example: a call at t=5000 runs, a call
     * at 5600 returns at once, and a call at 6100 runs again.
     */
    public void  vibrateAndPlayTone(){
        if(System.currentTimeMillis() - lastNotifyTime < 1000) {
            // received too many messages, don't vibrate and play tone
            return;
        }
        try {
            // The time is stored before the silent-mode check, so even a call that is silenced
            // starts a new one-second window.
            lastNotifyTime = System.currentTimeMillis();

            // check if in silent mode
            if(audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT){
                LogUtils.e(TAG,"in slient mode now");
                return;
            }
            // A true result (queried with 2 as the second argument) suppresses both vibration and
            // sound, even when the user's switches allow them.
            boolean isOpen = NoDisturbChatManager.getIsNoDisturb(groupid, 2);

            if(settingsModel != null && settingsModel.getSettingMsgNotification()){
                if(settingsModel.getSettingMsgVibrate() && !isOpen){
                    // A repeat index of 0 loops the whole pattern until vibrator.cancel() is
                    // called in onClick or onDestroy.
                    vibrator.vibrate(VIBRATION_PATTERN, 0);
                }
                if(settingsModel != null && settingsModel.getSettingMsgSound()&& !isOpen){
                    // MediaPlayer.create returns a player that is already prepared, so start can
                    // follow at once; setLooping after start keeps the tone repeating.
                    mediaPlayer = MediaPlayer.create(this, R.raw.dou);
                    mediaPlayer.setScreenOnWhilePlaying(true);
                    mediaPlayer.setVolume(1.0f, 1.0f);

                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
   /**
    * Releases the player and cancels the vibration however the screen closes, including back
    * navigation, which onClick does not handle.
    */
   @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (vibrator != null) {
                vibrator.cancel();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
