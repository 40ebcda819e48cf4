package com.talnoria.jpzkxlim.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnoria.jpzkxlim.MyApplication;

/**
 * A SharedPreferences file behind a no-argument singleton (the app context comes from
 * MyApplication). getInstance() is the app's settings file; NoDisturbSharedPrefUtils is the same
 * piece over its own file, so clearing one never touches the other.
 */
public class SharedPreferencesUtils {

    /**
     * Server clock minus local clock, in ms: added to the local time it gives the server time.
     * 0 until known; DemoHelper stores it after login.
     */
    public static final String TIME_LAG = "time_lag";
    /** Whether the chat screen's bottom panel was left open. */
    public static final String CHATLIST_IS_OPEN_SELECTED = "chatlist_is_open_selected";

    private static SharedPreferencesUtils instance;

    private final String fileName;

    protected SharedPreferencesUtils(String fileName) {
        this.fileName = fileName;
    }

    public static synchronized SharedPreferencesUtils getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtils("jpzkxlim_settings");
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return MyApplication.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** Removes every key of this file. */
    public void clear() {
        prefs().edit().clear().apply();
    }
}
