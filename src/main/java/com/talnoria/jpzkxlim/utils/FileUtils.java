package com.talnoria.jpzkxlim.utils;

import android.content.Context;
import android.text.TextUtils;

public class FileUtils {

    /** Whether the file is an Android package, whatever its name (the package manager can parse it). */
    public static boolean isApkFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
