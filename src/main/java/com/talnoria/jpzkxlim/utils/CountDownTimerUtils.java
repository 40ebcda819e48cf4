package com.talnoria.jpzkxlim.utils;

import android.os.CountDownTimer;

/**
 * The one mute countdown of the open group chat. initConutDown sets it up, restart (re)starts it,
 * oncancel stops it; a new countdown replaces the running one.
 */
public class CountDownTimerUtils {

    public interface onCountDownTimerFinishCallBack {
        /** remaining time as "H:mm:ss", with "N天" in front from one day on. */
        void onTick(String remainingText);

        void onFinish();
    }

    private static final CountDownTimerUtils INSTANCE = new CountDownTimerUtils();

    private long millisInFuture;
    private long interval;
    private onCountDownTimerFinishCallBack callBack;
    private CountDownTimer timer;

    private CountDownTimerUtils() {
    }

    public static CountDownTimerUtils getInstance() {
        return INSTANCE;
    }

    public synchronized CountDownTimerUtils initConutDown(long millisInFuture, long interval,
                                                          onCountDownTimerFinishCallBack callBack) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
        this.callBack = callBack;
        return this;
    }

    public synchronized void restart() {
        oncancel();
        final onCountDownTimerFinishCallBack cb = callBack;
        timer = new CountDownTimer(Math.max(0, millisInFuture), interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (cb != null) {
                    cb.onTick(format(millisUntilFinished));
                }
            }

            @Override
            public void onFinish() {
                if (cb != null) {
                    cb.onFinish();
                }
            }
        };
        timer.start();
    }

    public synchronized void oncancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    static String format(long millis) {
        long seconds = (millis + 999) / 1000;
        long days = seconds / 86400;
        seconds %= 86400;
        String time = String.format(java.util.Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
        return days > 0 ? days + "天" + time : time;
    }
}
