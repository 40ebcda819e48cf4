// Stand-in for RxTools (com.vondear.rxtools): SharedPreferences wrapper.
package com.vondear.rxtools;

import android.content.Context;
import android.content.SharedPreferences;

public class RxSPTool {
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("rxsp", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /** "" when the key is absent. */
    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /** 0 when the key is absent. */
    public static int getInt(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    /** false when the key is absent. */
    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }
}
