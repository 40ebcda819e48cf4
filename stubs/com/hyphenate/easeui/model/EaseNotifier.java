// Stand-in for the easeui fork (com.hyphenate.easeui.model.EaseNotifier): new-message vibration, tone and notification.
package com.hyphenate.easeui.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.AesUtils;
import com.hyphenate.easeui.utils.EaseCommonUtils;

public class EaseNotifier {
    protected static final String CHANNEL_ID = "easeui_chat_message";
    protected static final int NOTIFY_ID = 341;
    /** Alerts closer together than this are skipped. */
    protected static final long MIN_ALERT_INTERVAL_MS = 1000;
    protected static final long[] VIBRATION_PATTERN = new long[]{0, 180, 80, 120};

    protected final Context appContext;
    protected final AudioManager audioManager;
    protected final Vibrator vibrator;
    protected Ringtone ringtone;
    protected long lastAlertTime = -MIN_ALERT_INTERVAL_MS;
    protected int notifyCount;

    public EaseNotifier(Context context) {
        appContext = context.getApplicationContext();
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** Entry point for a newly received message: runs handleMessage. */
    public synchronized void onNewMsg(EMMessage message) {
        handleMessage(message);
    }

    /** Posts a status-bar notification for the message, then vibrates and plays the tone. */
    protected void handleMessage(EMMessage message) {
        if (message == null) {
            return;
        }
        notifyCount++;
        String digest = AesUtils.I().decryptI(EaseCommonUtils.getMessageDigest(message, appContext));
        String title = String.valueOf(appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()));
        String text = message.getFrom() + ": " + digest;
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            }
            int icon = appContext.getApplicationInfo().icon;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                    .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(text)
                    .setNumber(notifyCount)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);
            Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
            if (launch != null) {
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
                builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, launch, flags));
            }
            manager.notify(NOTIFY_ID, builder.build());
        }
        vibrateAndPlayTone(message);
    }

    /**
     * Vibrates and plays the default notification tone for a new message. Skipped within a second
     * of the last alert; silent mode skips both, vibrate mode plays no tone.
     */
    public void vibrateAndPlayTone(EMMessage message) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastAlertTime < MIN_ALERT_INTERVAL_MS) {
            return;
        }
        lastAlertTime = now;
        int mode = audioManager == null ? AudioManager.RINGER_MODE_NORMAL : audioManager.getRingerMode();
        if (mode == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        try {
            if (vibrator != null) {
                vibrator.vibrate(VIBRATION_PATTERN, -1);
            }
        } catch (SecurityException e) {
            e.printStackTrace(); // VIBRATE permission missing
        }
        if (mode != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        if (ringtone == null) {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            ringtone = uri == null ? null : RingtoneManager.getRingtone(appContext, uri);
        }
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.play();
        }
    }
}
