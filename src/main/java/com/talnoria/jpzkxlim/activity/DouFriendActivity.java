/*
 * Shows a full-screen shake alert from a single friend. lauch passes the friend id and nickname;
 * onCreate looks up the portrait and nickname in the friends cache, falling back to the user
 * cache, and then starts looping vibration and sound through vibrateAndPlayTone. The left image
 * stops the alert and closes the screen; the right image stops it, finishes any open ChatActivity
 * and opens a chat with the friend. mediaPlayer is static, so a single player is shared by every
 * instance of this class; vibrateAndPlayTone and onDestroy both stop and release it.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.DemoModel;
import com.hyphenate.chatuidemo.cache.FriendsCacheInfo;
import com.hyphenate.chatuidemo.cache.FriendsCacheManager;
import com.hyphenate.chatuidemo.cache.UserCacheManager;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseImageView;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.cache.NoDisturbChatManager;
import com.talnoria.jpzkxlim.utils.LogUtils;

import pl.droidsonroids.gif.GifImageView;

/**
 * 抖一抖Activity
 */
public class DouFriendActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG  = "DouFriendActivity";
    /**
     * When this is null or empty, the avatar and name lookup is skipped and the accept button does
     * nothing.
     */
    private String id      = "";
    /**
     * Stores the nickname extra; the title text instead comes from the cache lookup in onCreate,
     * whose local variable of the same name hides this field.
     */
    private String name    = "";
    private TextView tv_dou_name      = null;
    private ImageView iv_douf_right   = null;
    private ImageView iv_douf_lift    = null;
    private ImageView iv_douf_center    = null;
    protected Vibrator vibrator;
    protected long lastNotifyTime;
    protected static final long[] VIBRATION_PATTERN = new long[] { 0, 180, 80,120};
    protected AudioManager audioManager;
    private DemoModel settingsModel;
    /**
     * Static, so it outlives any single instance; a new alert stops and releases the previous
     * player before replacing it.
     */
    public static MediaPlayer mediaPlayer;
    public static void lauch(Context context, String EMUserID,String EMUserNikeName){
        Intent intent = new Intent();
        intent.setClass(context, DouFriendActivity.class);
        intent.putExtra("EMUserID", EMUserID);
        intent.putExtra("EMUserNikeName", EMUserNikeName);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id    = getIntent().getStringExtra("EMUserID");
        name  = getIntent().getStringExtra("EMUserNikeName");
        setContentView(R.layout.activity_doufriends_new);

        tv_dou_name = (TextView) findViewById(R.id.tv_dou_name);
        iv_douf_right = (ImageView) findViewById(R.id.iv_douf_right);
        iv_douf_lift = (ImageView) findViewById(R.id.iv_douf_lift);
        iv_douf_center = (ImageView) findViewById(R.id.iv_douf_center);

        GifImageView background = (GifImageView) findViewById(R.id.rl_background);

        Glide.with(this).asGif().load(R.drawable.douyidou).into(background);

        EaseImageView ic_douf_head = (EaseImageView) findViewById(R.id.ic_douf_head);
        if(!TextUtils.isEmpty(id)){
            String head = "";
            String name = "";
            // Lookup order: the friends cache first; the EaseUser cache is tried only when that
            // returns null, and if both miss, head and name stay empty.
            FriendsCacheInfo friendsCacheInfo = FriendsCacheManager.getFromCache(id);
            if(friendsCacheInfo != null){
                head = friendsCacheInfo.getPortrait();
                name = friendsCacheInfo.getTarget_user_nickname();
            }else{
                EaseUser easeUser = UserCacheManager.getEaseUser(id);
                if(easeUser != null){
                    head = easeUser.getAvatar();
                    name = easeUser.getNickname();
                }
            }

            RequestOptions options = new RequestOptions();
            options.placeholder(R.mipmap.ic_set_head);

            // The load runs even when head is empty, in which case the placeholder is what shows.
            Glide.with(this).load(head).apply(options).into(ic_douf_head);

            if(!TextUtils.isEmpty(name)){
                tv_dou_name.setText(name);
            }
        }
        findViewById(R.id.iv_douf_lift).setOnClickListener(this);
        // The same view is looked up again and reassigned to the field before its listener is set.
        iv_douf_right = (ImageView) findViewById(R.id.iv_douf_right);
        iv_douf_right.setOnClickListener(this);

        settingsModel = DemoHelper.getInstance().getModel();

        try {
            audioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
            vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);

            vibrateAndPlayTone();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_douf_lift:

                // Decline: the sound and the vibration repeat until stopped, so both are stopped
                // before the screen finishes.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                if (vibrator != null) {
                    vibrator.cancel();
                }
                finish();

                break;

            case R.id.iv_douf_right:
                // Accept only acts when a friend id is present; otherwise the tap leaves the alert
                // running.
                if(!TextUtils.isEmpty(id)){

                    try {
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
                        // No chatType extra is added, unlike the group version, which passes 2.
                        Intent intent = new Intent(mActivity, ChatActivity.class);
                        intent.putExtra("userId", id);
                        startActivity(intent);


                    finish();
                }
                break;
            case R.id.left_layout:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Same gate as the group screen: a 1000 ms throttle, then silent mode, then the no-disturb
     * flag and the user's switches. Example: calls at t=5000 and 5600 mean the second one returns;
     * a call at 6100 runs.
     */
    public void  vibrateAndPlayTone(){
        if(System.currentTimeMillis() - lastNotifyTime < 1000) {
            // received too many messages, don't vibrate and play tone
            return;
        }
        try {
            // Stored before the silent-mode check, so a silenced call still restarts the
            // one-second window.
            lastNotifyTime = System.currentTimeMillis();

            // check if in silent mode
            if(audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT){

                LogUtils.e(TAG,"in slient mode now");
                return;
            }
            // Queried with 1 as the second argument; a true result suppresses both vibration and
            // sound.
            boolean isOpen = NoDisturbChatManager.getIsNoDisturb(id, 1);

            if(settingsModel != null && settingsModel.getSettingMsgNotification()){
                if(settingsModel.getSettingMsgVibrate() && !isOpen){
                    // A repeat index of 0 loops the pattern until cancel() is called in onClick or
                    // onDestroy.
                    vibrator.vibrate(VIBRATION_PATTERN, 0);
                }
                if(settingsModel != null && settingsModel.getSettingMsgSound() && !isOpen){
                    // Because the field is static, this may be a player still looping from an
                    // earlier instance; it is stopped and released before the new one is created,
                    // so two tones never play at once.
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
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
     * Also sets the static field to null, so later code in any instance sees no player to stop.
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
