package com.talnoria.jpzkxlim.utils;

import android.content.Context;
import android.util.Log;

/**
 * Log helpers. apiError records a failed or non-200 API reply.
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void apiError(Context context, String tag, String msg, Throwable ex) {
        Log.e(tag, "api error: " + msg, ex);
    }
}
