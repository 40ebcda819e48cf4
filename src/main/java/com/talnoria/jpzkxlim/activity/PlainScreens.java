package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnoria.jpzkxlim.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Views built in code for the small screens (welcome, register, QR code, service check, the
 * stand-in map/camera/call screens ...): a page with a title bar and a back arrow, texts, buttons,
 * inputs, and the media files found in the device's shared folders.
 */
public final class PlainScreens {

    public static final String[] IMAGE_EXTS = {".jpg", ".jpeg", ".png", ".gif", ".webp"};
    public static final String[] VIDEO_EXTS = {".mp4", ".3gp", ".mkv", ".webm", ".mov"};

    private PlainScreens() {
    }

    public static int dp(Context context, float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }

    /** Sets a page (title bar with a back arrow that finishes the screen) and returns its body. */
    public static LinearLayout page(final Activity activity, String title) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_theme));
        TextView back = text(activity, "\u2039", 26);
        back.setTextColor(Color.WHITE);
        back.setPadding(dp(activity, 16), 0, dp(activity, 16), 0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        TextView titleView = text(activity, title, 18);
        titleView.setTextColor(Color.WHITE);
        bar.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bar.addView(titleView);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 48)));

        ScrollView scroll = new ScrollView(activity);
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(activity, 16);
        body.setPadding(pad, pad, pad, pad);
        scroll.addView(body, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        activity.setContentView(root);
        return body;
    }

    public static TextView text(Context context, String s, int sp) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(0xFF333333);
        tv.setPadding(0, dp(context, 6), 0, dp(context, 6));
        return tv;
    }

    public static Button button(Context context, String s, View.OnClickListener listener) {
        Button b = new Button(context);
        b.setText(s);
        b.setOnClickListener(listener);
        return b;
    }

    public static EditText edit(Context context, String hint, int inputType) {
        EditText et = new EditText(context);
        et.setHint(hint);
        et.setSingleLine(true);
        et.setInputType(inputType);
        return et;
    }

    /** Adds the view to the body with full width and a small top margin. */
    public static <V extends View> V add(LinearLayout body, V view) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(body.getContext(), 8);
        body.addView(view, lp);
        return view;
    }

    /**
     * Files with one of the endings under the shared Pictures, DCIM, Movies and Download folders
     * (two levels deep, e.g. DCIM/Camera), newest first.
     */
    public static List<File> deviceFiles(String[]... endings) {
        List<File> found = new ArrayList<>();
        String[] dirs = {Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MOVIES,
                Environment.DIRECTORY_DOWNLOADS};
        for (String dir : dirs) {
            collect(Environment.getExternalStoragePublicDirectory(dir), 0, found, endings);
        }
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return found;
    }

    private static void collect(File dir, int depth, List<File> found, String[][] endings) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                if (depth < 2 && !f.getName().startsWith(".")) {
                    collect(f, depth + 1, found, endings);
                }
            } else if (f.length() > 0 && hasEnding(f, endings)) {
                found.add(f);
            }
        }
    }

    public static boolean hasEnding(File f, String[]... endings) {
        String name = f.getName().toLowerCase(Locale.US);
        for (String[] group : endings) {
            for (String e : group) {
                if (name.endsWith(e)) {
                    return true;
                }
            }
        }
        return false;
    }
}
