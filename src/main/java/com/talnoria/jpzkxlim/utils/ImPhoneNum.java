package com.talnoria.jpzkxlim.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Unread count on the launcher icon, through each phone maker's launcher interface (Huawei/Honor
 * badge provider, Vivo launcher broadcast, Oppo badge provider). On other launchers the calls
 * fail quietly.
 */
public class ImPhoneNum {

    private static ComponentName launcher(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launch == null ? null : launch.getComponent();
    }

    public static void setHUAWEIIconBadgeNum(Context context, int count) {
        try {
            ComponentName component = launcher(context);
            if (component == null) {
                return;
            }
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", component.getClassName());
            extra.putInt("badgenumber", count);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            LogUtils.d("ImPhoneNum", "huawei badge: " + e);
        }
    }

    public static void vivoShortCut(Context context, int count) {
        try {
            ComponentName component = launcher(context);
            if (component == null) {
                return;
            }
            Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("className", component.getClassName());
            intent.putExtra("notificationNum", count);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.d("ImPhoneNum", "vivo badge: " + e);
        }
    }

    public static void setoppoNum(Context context, int count) {
        try {
            Bundle extra = new Bundle();
            extra.putInt("app_badge_count", count);
            context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"),
                    "setAppBadgeCount", null, extra);
        } catch (Exception e) {
            LogUtils.d("ImPhoneNum", "oppo badge: " + e);
        }
    }
}
