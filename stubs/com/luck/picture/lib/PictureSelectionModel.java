// Stand-in for PictureSelector 2.x (com.luck.picture.lib): the options builder returned by openGallery/openCamera.
package com.luck.picture.lib;

import android.content.Intent;

public class PictureSelectionModel {
    static final String MIME = "mime", CAMERA = "camera", GIF = "gif", MODE = "mode", COMPRESS = "compress",
            MIN_KB = "min_kb", CROP = "crop", ASPECT_X = "aspect_x", ASPECT_Y = "aspect_y";

    private final PictureSelector selector;
    private final Intent intent;

    PictureSelectionModel(PictureSelector selector, int mimeType, boolean camera) {
        this.selector = selector;
        intent = new Intent(selector.activity, PictureSelectorActivity.class)
                .putExtra(MIME, mimeType).putExtra(CAMERA, camera).putExtra(MIN_KB, 100).putExtra(MODE, camera ? 1 : 2);
    }

    public PictureSelectionModel isGif(boolean gif) {
        intent.putExtra(GIF, gif);
        return this;
    }

    /** The stand-in picker has no themes. */
    public PictureSelectionModel theme(int themeStyleId) {
        return this;
    }

    /** The stand-in picker shows a list. */
    public PictureSelectionModel imageSpanCount(int count) {
        return this;
    }

    /** 1 single, 2 multiple (the gallery's default; the camera returns one picture). */
    public PictureSelectionModel selectionMode(int mode) {
        intent.putExtra(MODE, mode);
        return this;
    }

    /** The stand-in picker has no camera entry. */
    public PictureSelectionModel isCamera(boolean isCamera) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        intent.putExtra(COMPRESS, compress);
        return this;
    }

    /** Images up to this size (KiB) are not compressed; their compress path is the original. */
    public PictureSelectionModel minimumCompressSize(int kb) {
        intent.putExtra(MIN_KB, kb);
        return this;
    }

    /** Images are cropped to the centre at the aspect ratio (1:1 unless set). */
    public PictureSelectionModel enableCrop(boolean crop) {
        intent.putExtra(CROP, crop);
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        intent.putExtra(ASPECT_X, x).putExtra(ASPECT_Y, y);
        return this;
    }

    public void forResult(int requestCode) {
        if (selector.fragment != null) selector.fragment.startActivityForResult(intent, requestCode);
        else selector.activity.startActivityForResult(intent, requestCode);
    }
}
