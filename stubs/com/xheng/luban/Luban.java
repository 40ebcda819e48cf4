// Stand-in for Luban (com.xheng.luban): image compression with BitmapFactory and Bitmap.compress, off the main thread.
package com.xheng.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    /** Longest side of a compressed image, in px. */
    private static final int MAX_SIDE = 1280;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * Compresses src into dir when it is larger than ignoreKb KiB: down-sampled so that the longest
     * side is at most 1280 px, EXIF rotation applied, written as JPEG (quality 60) or, when the
     * image has transparency, PNG. Smaller files come back unchanged.
     */
    public static File compress(File src, File dir, int ignoreKb) throws IOException {
        if (!src.isFile()) throw new IOException("no such file: " + src);
        if (src.length() <= ignoreKb * 1024L) return src;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getPath(), o);
        int sample = 1;
        while (Math.max(o.outWidth, o.outHeight) / sample > MAX_SIDE * 2) sample *= 2;
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        Bitmap bm = BitmapFactory.decodeFile(src.getPath(), o);
        if (bm == null) throw new IOException("not a decodable image: " + src);
        float scale = (float) MAX_SIDE / Math.max(bm.getWidth(), bm.getHeight());
        Matrix m = new Matrix();
        if (scale < 1f) m.postScale(scale, scale);
        int degrees = rotation(src.getPath());
        if (degrees != 0) m.postRotate(degrees);
        if (!m.isIdentity()) bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        boolean png = bm.hasAlpha();
        if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) throw new IOException("cannot create " + dir);
        File out = new File(dir, "luban_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 10000) + (png ? ".png" : ".jpg"));
        OutputStream os = new FileOutputStream(out);
        try {
            bm.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 60, os);
        } finally {
            os.close();
        }
        return out;
    }

    private static int rotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreKb = 100;
        private String targetDir;
        private CompressionPredicate filter;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder load(List<String> list) {
            paths.addAll(list);
            return this;
        }

        public Builder ignoreBy(int kb) {
            ignoreKb = kb;
            return this;
        }

        public Builder setTargetDir(String dir) {
            targetDir = dir;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            filter = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener l) {
            listener = l;
            return this;
        }

        /** Compresses each path on a background thread; onStart, then onSuccess or onError per path, on the main thread. */
        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final File dir = targetDir != null ? new File(targetDir) : new File(context.getCacheDir(), "luban");
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onStart();
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (final String path : paths) {
                        File result = null;
                        Throwable error = null;
                        try {
                            result = filter != null && !filter.apply(path) ? new File(path) : compress(new File(path), dir, ignoreKb);
                        } catch (Throwable t) {
                            error = t;
                        }
                        final File r = result;
                        final Throwable err = error;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener == null) return;
                                if (err != null) listener.onError(err);
                                else listener.onSuccess(r);
                            }
                        });
                    }
                }
            }, "luban").start();
        }
    }
}
