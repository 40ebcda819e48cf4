// Stand-in for the easeui fork's EasePhoneInfo: device-maker checks from Build.MANUFACTURER / BRAND.
package com.hyphenate.easeui.utils;

import android.os.Build;

import java.util.Locale;

public class EasePhoneInfo {

    public static boolean isHuaWei() {
        return is("huawei") || is("honor");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    private static boolean is(String maker) {
        return lower(Build.MANUFACTURER).contains(maker) || lower(Build.BRAND).contains(maker);
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}
