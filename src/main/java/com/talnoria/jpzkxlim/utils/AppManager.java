package com.talnoria.jpzkxlim.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stack of open activities. It fills itself from Application.ActivityLifecycleCallbacks, so
 * MyApplication.onCreate must call AppManager.register(this) once; screens only ask it questions or
 * have it close screens. Group screens register themselves with addActivityGroupid so that leaving
 * a group can close them all.
 */
public class AppManager {

    /** Simple names of the voice/video call and conference screens (see isVideoVice). */
    private static final List<String> CALL_SCREENS = Arrays.asList("VoiceNewCallHXActivity",
            "VideoNewCallHXActivity", "ConferenceActivity", "LiveActivity");

    private static final AppManager INSTANCE = new AppManager();

    private final List<Activity> activities = new ArrayList<>();
    private final List<Activity> groupActivities = new ArrayList<>();

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (AppManager.this) {
                activities.add(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (AppManager.this) {
                activities.remove(activity);
                groupActivities.remove(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    /** Starts tracking the app's activities; call once from Application.onCreate. */
    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(INSTANCE.callbacks);
    }

    /** Finishes every open activity of that class. */
    public synchronized void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public synchronized void finishActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            groupActivities.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Takes the screen away: it is finished and dropped from the stack. */
    public void removeActivity(Activity activity) {
        finishActivity(activity);
    }

    /** Whether an activity of that class is open and not finishing. */
    public synchronized boolean isActivity(Class<?> cls) {
        for (Activity activity : activities) {
            if (activity.getClass().equals(cls) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /** Whether a voice or video call (or conference) screen is open. */
    public synchronized boolean isVideoVice() {
        for (Activity activity : activities) {
            if (CALL_SCREENS.contains(activity.getClass().getSimpleName()) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /** Registers a screen that belongs to the open group. */
    public synchronized void addActivityGroupid(Activity activity) {
        if (activity != null && !groupActivities.contains(activity)) {
            groupActivities.add(activity);
        }
    }

    /** Closes every registered group screen. */
    public synchronized void finishGroupAllActivity() {
        for (Activity activity : new ArrayList<>(groupActivities)) {
            finishActivity(activity);
        }
        groupActivities.clear();
    }
}
