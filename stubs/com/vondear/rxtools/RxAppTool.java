// Stand-in for RxTools (com.vondear.rxtools): app version from the package manager.
package com.vondear.rxtools;

import android.content.Context;
import android.content.pm.PackageInfo;

public class RxAppTool {
    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The installed versionCode, or -1 when it cannot be read. */
    public static int getAppVersionCode(Context context) {
        PackageInfo pi = info(context);
        return pi == null ? -1 : pi.versionCode;
    }

    /** The installed versionName, or "" when it cannot be read. */
    public static String getAppVersionName(Context context) {
        PackageInfo pi = info(context);
        return pi == null || pi.versionName == null ? "" : pi.versionName;
    }
}
