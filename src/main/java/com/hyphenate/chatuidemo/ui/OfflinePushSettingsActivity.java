package com.hyphenate.chatuidemo.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.talnoria.jpzkxlim.activity.PlainScreens;

/**
 * Offline push settings (MsgXActivity rl_switch_four): one switch, stored in the chat settings'
 * SharedPreferences ("demo_settings", the file DemoModel uses), on by default.
 */
public class OfflinePushSettingsActivity extends BaseActivity {

    private static final String PREFS = "demo_settings";
    private static final String OFFLINE_PUSH = "setting_offline_push";

    public static boolean isOfflinePushOn(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(OFFLINE_PUSH, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout body = PlainScreens.page(this, "离线推送设置");
        Switch push = PlainScreens.add(body, new Switch(this));
        push.setText("离线推送通知");
        push.setChecked(isOfflinePushOn(this));
        push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putBoolean(OFFLINE_PUSH, isChecked).apply();
            }
        });
    }
}
