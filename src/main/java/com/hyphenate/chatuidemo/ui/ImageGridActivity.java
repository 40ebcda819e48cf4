package com.hyphenate.chatuidemo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.talnoria.jpzkxlim.activity.PlainScreens;
import com.talnoria.jpzkxlim.activity.VideoCameraActivity;

import java.io.File;
import java.util.List;

/**
 * Pick a video (chat extend item, request 11): the video files in the device's Pictures, DCIM,
 * Movies and Download folders. The pick returns RESULT_OK with "path" and "dur" (int, ms).
 */
public class ImageGridActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout body = PlainScreens.page(this, "选择视频");
        List<File> files = PlainScreens.deviceFiles(PlainScreens.VIDEO_EXTS);
        if (files.isEmpty()) {
            PlainScreens.add(body, PlainScreens.text(this, "没有找到视频", 15));
        }
        for (final File file : files) {
            PlainScreens.add(body, PlainScreens.text(this, file.getName(), 15)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("path", file.getAbsolutePath());
                    intent.putExtra("dur", VideoCameraActivity.durationMs(file.getAbsolutePath()));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }
}
