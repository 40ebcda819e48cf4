// Stand-in for the camera screen (taking a photo or recording a video needs the device's camera).
package com.talnoria.jpzkxlim.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import com.hyphenate.chatuidemo.ui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * A plain stand-in for the camera: it lists the photos and videos in the device's Pictures, DCIM,
 * Movies and Download folders. A photo returns result code 61 with "path"; a video returns 62
 * with "path", "image" (a JPEG thumbnail written to the cache folder) and "time" (the duration in
 * milliseconds, as text: the unit the chat's video messages carry, as from the gallery picker).
 * Back returns RESULT_CANCELED.
 */
public class VideoCameraActivity extends BaseActivity {

    public static final int RESULT_PHOTO = 61;
    public static final int RESULT_VIDEO = 62;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout body = PlainScreens.page(this, "拍摄");
        List<File> files = PlainScreens.deviceFiles(PlainScreens.IMAGE_EXTS, PlainScreens.VIDEO_EXTS);
        if (files.isEmpty()) {
            PlainScreens.add(body, PlainScreens.text(this, "没有找到照片或视频", 15));
        }
        for (final File file : files) {
            final boolean video = PlainScreens.hasEnding(file, PlainScreens.VIDEO_EXTS);
            PlainScreens.add(body, PlainScreens.text(this, (video ? "[视频] " : "[照片] ") + file.getName(), 15))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (video) {
                                returnVideo(file);
                            } else {
                                setResult(RESULT_PHOTO, new Intent().putExtra("path", file.getAbsolutePath()));
                                finish();
                            }
                        }
                    });
        }
    }

    private void returnVideo(File file) {
        String path = file.getAbsolutePath();
        String image = "";
        try {
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            if (thumb != null) {
                File out = new File(getCacheDir(), "thvideo" + System.currentTimeMillis() + ".jpg");
                FileOutputStream fos = new FileOutputStream(out);
                thumb.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
                image = out.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.putExtra("path", path);
        intent.putExtra("image", image);
        intent.putExtra("time", String.valueOf(durationMs(path)));
        setResult(RESULT_VIDEO, intent);
        finish();
    }

    /** The video's duration in milliseconds, 0 when it cannot be read. */
    public static int durationMs(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Integer.parseInt(d);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
