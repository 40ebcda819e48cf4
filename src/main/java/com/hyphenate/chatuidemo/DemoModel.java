package com.hyphenate.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat settings, stored in SharedPreferences: new-message notification, sound and vibration
 * (all on by default), message roaming and the typing indicator (off by default).
 */
public class DemoModel {

    private static final String PREFS = "demo_settings";
    private static final String NOTIFICATION = "setting_notification";
    private static final String SOUND = "setting_sound";
    private static final String VIBRATE = "setting_vibrate";
    private static final String MSG_ROAMING = "setting_msg_roaming";
    private static final String SHOW_MSG_TYPING = "setting_show_msg_typing";

    private final SharedPreferences prefs;

    public DemoModel(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean getSettingMsgNotification() {
        return prefs.getBoolean(NOTIFICATION, true);
    }

    public void setSettingMsgNotification(boolean on) {
        prefs.edit().putBoolean(NOTIFICATION, on).apply();
    }

    public boolean getSettingMsgSound() {
        return prefs.getBoolean(SOUND, true);
    }

    public void setSettingMsgSound(boolean on) {
        prefs.edit().putBoolean(SOUND, on).apply();
    }

    public boolean getSettingMsgVibrate() {
        return prefs.getBoolean(VIBRATE, true);
    }

    public void setSettingMsgVibrate(boolean on) {
        prefs.edit().putBoolean(VIBRATE, on).apply();
    }

    public boolean isMsgRoaming() {
        return prefs.getBoolean(MSG_ROAMING, false);
    }

    public void setMsgRoaming(boolean on) {
        prefs.edit().putBoolean(MSG_ROAMING, on).apply();
    }

    public boolean isShowMsgTyping() {
        return prefs.getBoolean(SHOW_MSG_TYPING, false);
    }

    public void showMsgTyping(boolean on) {
        prefs.edit().putBoolean(SHOW_MSG_TYPING, on).apply();
    }
}
