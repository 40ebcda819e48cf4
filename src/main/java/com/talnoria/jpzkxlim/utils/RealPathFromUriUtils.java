package com.talnoria.jpzkxlim.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * File paths of picked images.
 */
public class RealPathFromUriUtils {

    /**
     * The file path behind a picker result: file:// URIs, MediaStore and document-provider URIs
     * (images, downloads, primary external storage). Null when it cannot be resolved.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    Uri content = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(docId));
                    return dataColumn(context, content, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                Uri content = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return dataColumn(context, content, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return dataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String dataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * {width, height} of the image file, read from its header; {0, 0} (or -1s) when it is not a
     * readable image.
     */
    public static int[] getImageWidthHeight(String path) {
        if (TextUtils.isEmpty(path)) {
            return new int[]{0, 0};
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
