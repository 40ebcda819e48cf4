// Stand-in for RxTools (com.vondear.rxtools): opens the gallery for a result under request code 5002.
package com.vondear.rxtools;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

public class RxPhotoTool {
    /** The request code the gallery result comes back under (callers' REQUEST_SAOMA_XC). */
    public static final int REQUEST_SAOMA_XC = 5002;

    /**
     * Starts the system gallery; the result Intent's data is the picked image's Uri. Without a
     * gallery app on the device, the picture picker stand-in is used, which also returns the
     * picked file as the result's data Uri.
     */
    public static void openLocalImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQUEST_SAOMA_XC);
        } else {
            PictureSelector.create(activity).openGallery(PictureMimeType.ofImage()).selectionMode(1)
                    .forResult(REQUEST_SAOMA_XC);
        }
    }
}
