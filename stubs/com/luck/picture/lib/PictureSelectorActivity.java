// Stand-in for PictureSelector 2.x (com.luck.picture.lib): a plain picker built in code over the image/video files in the device's Pictures, DCIM and Download folders; returns LocalMedia (cropped/compressed when asked).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.xheng.luban.Luban;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PictureSelectorActivity extends Activity {
    private final List<File> files = new ArrayList<>();
    private ListView list;
    private int mime;
    private boolean gif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        mime = in.getIntExtra(PictureSelectionModel.MIME, PictureMimeType.ofAll());
        gif = in.getBooleanExtra(PictureSelectionModel.GIF, false);
        boolean multiple = in.getIntExtra(PictureSelectionModel.MODE, PictureConfig.MULTIPLE) != PictureConfig.SINGLE;
        for (String type : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DOWNLOADS}) {
            scan(Environment.getExternalStoragePublicDirectory(type), 0);
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<>();
        for (File f : files) names.add(f.getName() + "  (" + Math.max(1, f.length() / 1024) + " KB)\n" + f.getParent());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        title.setTextSize(18);
        title.setText(mime == PictureMimeType.ofImage() ? "选择图片" : mime == PictureMimeType.ofVideo() ? "选择视频" : "选择图片或视频");
        root.addView(title);
        TextView empty = new TextView(this);
        empty.setPadding(pad, pad, pad, pad);
        empty.setText("没有找到图片或视频");
        root.addView(empty);
        list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this,
                multiple ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, names));
        list.setEmptyView(empty);
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1f));
        if (multiple) {
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            Button done = new Button(this);
            done.setText("完成");
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<File> picked = new ArrayList<>();
                    SparseBooleanArray checked = list.getCheckedItemPositions();
                    for (int i = 0; i < files.size(); i++) if (checked.get(i)) picked.add(files.get(i));
                    finishWith(picked);
                }
            });
            root.addView(done);
        } else {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    finishWith(Collections.singletonList(files.get(position)));
                }
            });
        }
        setContentView(root);
    }

    private void scan(File dir, int depth) {
        File[] children = dir == null || depth > 5 ? null : dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            if (f.isDirectory()) {
                if (!f.getName().startsWith(".")) scan(f, depth + 1);
                continue;
            }
            String type = PictureMimeType.fileToType(f);
            if (type == null || f.length() == 0) continue;
            boolean video = type.startsWith("video");
            if (mime == PictureMimeType.ofImage() && video || mime == PictureMimeType.ofVideo() && !video) continue;
            if (!gif && type.equals("image/gif")) continue;
            files.add(f);
        }
    }

    private void finishWith(List<File> picked) {
        if (picked.isEmpty()) {
            Toast.makeText(this, "请选择", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent in = getIntent();
        boolean compress = in.getBooleanExtra(PictureSelectionModel.COMPRESS, false);
        boolean crop = in.getBooleanExtra(PictureSelectionModel.CROP, false);
        int minKb = in.getIntExtra(PictureSelectionModel.MIN_KB, 100);
        int ax = in.getIntExtra(PictureSelectionModel.ASPECT_X, 1), ay = in.getIntExtra(PictureSelectionModel.ASPECT_Y, 1);
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (File f : picked) {
            String type = PictureMimeType.fileToType(f);
            if (PictureMimeType.isPictureType(type) == 2) {
                result.add(new LocalMedia(f.getPath(), type, videoDuration(f)));
                continue;
            }
            LocalMedia media = new LocalMedia(f.getPath(), type, 0);
            File source = f;
            if (!type.equals("image/gif")) {
                try {
                    if (crop) {
                        source = centerCrop(f, ax <= 0 ? 1 : ax, ay <= 0 ? 1 : ay, new File(getCacheDir(), "picture_crop"));
                        media.setCutPath(source.getPath());
                    }
                    if (compress) media.setCompressPath(Luban.compress(source, new File(getCacheDir(), "picture_compress"), minKb).getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            result.add(media);
        }
        setResult(RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, result)
                .setData(Uri.fromFile(picked.get(0))));
        finish();
    }

    private static long videoDuration(File f) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(f.getPath());
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The largest centred region with aspect x:y, as a JPEG in dir. */
    private static File centerCrop(File src, int x, int y, File dir) throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getPath(), o);
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 4096) o.inSampleSize *= 2;
        Bitmap bm = BitmapFactory.decodeFile(src.getPath(), o);
        if (bm == null) throw new IllegalArgumentException("not a decodable image: " + src);
        int w = bm.getWidth(), h = bm.getHeight();
        int cw = w, ch = (int) ((long) w * y / x);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * x / y);
        }
        Bitmap out = Bitmap.createBitmap(bm, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
        if (!dir.isDirectory()) dir.mkdirs();
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        OutputStream os = new FileOutputStream(file);
        try {
            out.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } finally {
            os.close();
        }
        return file;
    }
}
