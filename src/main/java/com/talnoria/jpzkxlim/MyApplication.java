package com.talnoria.jpzkxlim;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.hyphenate.chatuidemo.DemoHelper;
import com.talnoria.jpzkxlim.cache.OnLineTimeManager;
import com.talnoria.jpzkxlim.utils.AppManager;

import org.xutils.x;

/**
 * The app class: holds the application context for the no-argument singletons and the nickname
 * handed to the chat side after login. Start-up: xUtils (HTTP), the activity stack, the chat
 * helper and the online-state timer's environment.
 */
public class MyApplication extends Application {

    private static Context context;

    /** The signed-in user's nickname; never null. */
    public static String currentUserNick = "";

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        x.Ext.init(this);
        AppManager.register(this);
        DemoHelper.getInstance().init(this);
        OnLineTimeManager.initEnv(this, new Handler(), new Handler());
    }
}
