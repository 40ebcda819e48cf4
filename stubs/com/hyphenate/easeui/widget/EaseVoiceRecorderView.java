// Stand-in for the easeui fork (com.hyphenate.easeui.widget.EaseVoiceRecorderView): records voice while the button is held.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Overlay shown while the "hold to talk" button is pressed. Pressing starts a MediaRecorder (AMR,
 * 8 kHz mono) into files/voice/voice_<time>.amr; sliding above the button arms "release to cancel";
 * releasing stops it and reports the file and its length in whole seconds. Recordings shorter than
 * one second, cancelled or failed ones are deleted.
 */
public class EaseVoiceRecorderView extends LinearLayout {

    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }

    public static final String HINT_MOVE_UP_TO_CANCEL = "手指上滑，取消发送";
    public static final String HINT_RELEASE_TO_CANCEL = "松开手指，取消发送";
    public static final String TOAST_TOO_SHORT = "录音时间太短";
    public static final String TOAST_FAILED = "录音失败，请重试";

    protected final TextView hintView;
    private MediaRecorder recorder;
    private File voiceFile;
    private long startTime;

    public EaseVoiceRecorderView(Context context) {
        this(context, null);
    }

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.argb(0xB0, 0, 0, 0));
        bg.setCornerRadius(pad / 2f);
        setBackground(bg);
        hintView = new TextView(context);
        hintView.setTextColor(Color.WHITE);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        hintView.setText(HINT_MOVE_UP_TO_CANCEL);
        addView(hintView);
        setVisibility(INVISIBLE);
    }

    /** Handles a touch on the talk button v; returns true while it consumes the gesture. */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                hintView.setText(event.getY() < 0 ? HINT_RELEASE_TO_CANCEL : HINT_MOVE_UP_TO_CANCEL);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (event.getY() < 0) {
                    discardRecording();
                } else {
                    int seconds = stopRecording();
                    if (seconds > 0) {
                        String path = voiceFile.getAbsolutePath();
                        voiceFile = null; // handed over: no longer ours to delete
                        if (callback != null) {
                            callback.onVoiceRecordComplete(path, seconds);
                        }
                    } else if (seconds == 0) {
                        Toast.makeText(getContext(), TOAST_TOO_SHORT, Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            default:
                v.setPressed(false);
                discardRecording();
                return false;
        }
    }

    private void startRecording() {
        discardRecording();
        File dir = new File(getContext().getFilesDir(), "voice");
        dir.mkdirs();
        voiceFile = new File(dir, "voice_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(8000);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) { // IOException, IllegalStateException, or RuntimeException without the mic permission
            e.printStackTrace();
            discardRecording();
            Toast.makeText(getContext(), TOAST_FAILED, Toast.LENGTH_SHORT).show();
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        hintView.setText(HINT_MOVE_UP_TO_CANCEL);
        setVisibility(VISIBLE);
    }

    /** Stops the recorder: the length in seconds, 0 if too short, -1 if nothing was recording or it failed. */
    private int stopRecording() {
        setVisibility(INVISIBLE);
        if (recorder == null) {
            return -1;
        }
        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        try {
            recorder.stop();
        } catch (RuntimeException e) { // nothing was captured
            seconds = -1;
        }
        recorder.release();
        recorder = null;
        if (seconds < 1 && voiceFile != null) {
            voiceFile.delete();
            voiceFile = null;
        }
        if (seconds < 0) {
            Toast.makeText(getContext(), TOAST_FAILED, Toast.LENGTH_SHORT).show();
        }
        return seconds;
    }

    private void discardRecording() {
        setVisibility(INVISIBLE);
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
                // stopped before anything was captured
            }
            recorder.release();
            recorder = null;
        }
        if (voiceFile != null) {
            voiceFile.delete();
            voiceFile = null;
        }
    }
}
