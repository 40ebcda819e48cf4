// Stand-in for the easeui fork (com.hyphenate.easeui.EaseUI): avatar style, notifier, user lookup, activity stack.
package com.hyphenate.easeui;

import android.app.Activity;
import android.content.Context;

import com.hyphenate.easeui.domain.EaseAvatarOptions;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;

import java.util.ArrayList;
import java.util.List;

public class EaseUI {
    /** Supplies the profile (nickname, avatar) of a user name; set by the app. */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    private static EaseUI instance;

    private Context appContext;
    private EaseUserProfileProvider userProvider;
    private EaseAvatarOptions avatarOptions;
    private EaseNotifier notifier;
    private final List<Activity> activityList = new ArrayList<>();

    private EaseUI() {
    }

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    /** Null unless the app set one; callers then keep the default look. */
    public EaseAvatarOptions getAvatarOptions() {
        return avatarOptions;
    }

    public void setAvatarOptions(EaseAvatarOptions avatarOptions) {
        this.avatarOptions = avatarOptions;
    }

    public void setNotifier(EaseNotifier notifier) {
        this.notifier = notifier;
    }

    /** The app's notifier, or a plain EaseNotifier made on first use from the known context. */
    public synchronized EaseNotifier getNotifier() {
        if (notifier == null) {
            Context context = appContext;
            if (context == null && !activityList.isEmpty()) {
                context = activityList.get(0).getApplicationContext();
            }
            if (context != null) {
                notifier = new EaseNotifier(context);
            }
        }
        return notifier;
    }

    /** Records a chat screen in the foreground (most recent first). */
    public synchronized void pushActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        if (appContext == null) {
            appContext = activity.getApplicationContext();
        }
        activityList.remove(activity);
        activityList.add(0, activity);
    }

    public synchronized void popActivity(Activity activity) {
        activityList.remove(activity);
    }
}
