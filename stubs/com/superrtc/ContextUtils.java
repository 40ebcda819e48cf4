// Stand-in for the chat SDK (com.superrtc.ContextUtils): holds the application context given to EMClient.init.
package com.superrtc;

import android.content.Context;

public class ContextUtils {
    private static Context applicationContext;
    public static void initialize(Context context) { applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context; }

    /** The context stored by EMClient.init; before init, the running Application (found through ActivityThread). */
    public static Context getApplicationContext() {
        if (applicationContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                return (Context) app;
            } catch (Throwable e) { // not on Android / Robolectric
                return null;
            }
        }
        return applicationContext;
    }
}
