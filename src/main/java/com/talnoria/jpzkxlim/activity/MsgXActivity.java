/*
 * Screen that shows and edits the app's message notification settings. On creation it reads the
 * notification, sound and vibrate flags from the shared settings model, sets three switches to
 * match, and only then attaches listeners that write every later toggle straight back to the
 * model. The master notification switch also shows or hides the dependent rows. Two further rows
 * open other screens: one for offline push settings, and one for the system notification page for
 * this package.
 */
package com.talnoria.jpzkxlim.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.DemoModel;
import com.hyphenate.chatuidemo.ui.BaseActivity;
import com.hyphenate.chatuidemo.ui.OfflinePushSettingsActivity;
import com.hyphenate.easeui.utils.EasePhoneInfo;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.utils.LogUtils;
import com.talnoria.jpzkxlim.view.HeaderView;
import com.suke.widget.SwitchButton;

public class MsgXActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MsgXActivity";
    private LinearLayout rl_switch_one = null;
    private LinearLayout rl_switch_two = null;
    private LinearLayout rl_switch_three = null;
    private LinearLayout rl_switch_four = null;
    private LinearLayout rl_switch_five = null;
    private SwitchButton switch_one = null;
    private SwitchButton switch_two = null;
    private SwitchButton switch_three = null;

    private String username = "";
    private DemoModel settingsModel;
    private HeaderView headerView;
    /**
     * Starts this screen from the given activity with an explicit intent that carries no extras.
     */
    public static void lauch(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, MsgXActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        username = DemoHelper.getInstance().getCurrentUsernName();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_msg_set_new, null, false);
        setContentView(view);
        rl_switch_one = (LinearLayout) findViewById(R.id.rl_switch_one);
        rl_switch_two = (LinearLayout) findViewById(R.id.rl_switch_two);
        rl_switch_three = (LinearLayout) findViewById(R.id.rl_switch_three);
        rl_switch_four = (LinearLayout) findViewById(R.id.rl_switch_four);
        rl_switch_five = (LinearLayout) findViewById(R.id.rl_switch_five);
        switch_one = (SwitchButton) findViewById(R.id.switch_one);
        switch_two = (SwitchButton) findViewById(R.id.switch_two);
        switch_three = (SwitchButton) findViewById(R.id.switch_three);
        headerView = (HeaderView) findViewById(R.id.header_view);
        // Order matters here. initSwitchButton assigns settingsModel, which the listeners
        // dereference. It also calls setChecked before any listener exists, so restoring the saved
        // state does not write the same values back to the model.
        initSwitchButton();
        setOnTouchEvent();
        // Only rows four and five are routed to onClick, and they are the only layout views
        // registered with this activity as their click listener.
        rl_switch_four.setOnClickListener(this);
        rl_switch_five.setOnClickListener(this);
    }

    private void initSwitchButton() {
        // The model is taken from the DemoHelper singleton, and every switch listener below reads
        // and writes this same instance.
        settingsModel = DemoHelper.getInstance().getModel();
        // Sound, vibration and offline push rows are only shown while notifications are enabled
        if (settingsModel.getSettingMsgNotification()) {
            switch_one.setChecked(true);
            rl_switch_four.setVisibility(View.VISIBLE);
            // Rows two and three are null-checked but row four is not, so the layout must contain
            // rl_switch_four or this method throws.
            if (rl_switch_two != null)
                rl_switch_two.setVisibility(View.VISIBLE);
            if (rl_switch_three != null)
                rl_switch_three.setVisibility(View.VISIBLE);
        } else {
            switch_one.setChecked(false);
            rl_switch_four.setVisibility(View.GONE);
            if (rl_switch_two != null)
                rl_switch_two.setVisibility(View.GONE);
            if (rl_switch_three != null)
                rl_switch_three.setVisibility(View.GONE);
        }
        // The sound and vibrate switches are restored even when their rows are hidden, so their
        // stored values survive turning notifications off.
        if (settingsModel.getSettingMsgSound()) {
            switch_two.setChecked(true);
        } else {
            switch_two.setChecked(false);
        }
        if (settingsModel.getSettingMsgVibrate()) {
            switch_three.setChecked(true);
        } else {
            switch_three.setChecked(false);
        }
    }

    private void setOnTouchEvent() {
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public void onClickSearch() {

            }

            @Override
            public void onClickBack() {
                finish();
            }

            @Override
            public void onClickSaveOrAdd(View view) {

            }
        });
        // Turning the master switch off hides rows two, three and four but leaves the sound and
        // vibrate flags unchanged. Turning it back on shows them again with their old values.
        switch_one.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (!isChecked) {
                    if (rl_switch_two != null)
                        rl_switch_two.setVisibility(View.GONE);
                    if (rl_switch_three != null)
                        rl_switch_three.setVisibility(View.GONE);
                    rl_switch_four.setVisibility(View.GONE);
                }else {
                    if (rl_switch_two != null)
                    rl_switch_two.setVisibility(View.VISIBLE);
                    if (rl_switch_three != null)
                    rl_switch_three.setVisibility(View.VISIBLE);
                    rl_switch_four.setVisibility(View.VISIBLE);
                }
                LogUtils.d(TAG, "one:" + isChecked);
                // The new value is saved on every toggle, with no separate save step; the header's
                // save callback does nothing.
                settingsModel.setSettingMsgNotification(isChecked);
            }
        });

        switch_two.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Sound is persisted as soon as the switch changes; vibrate below follows the same
                // pattern.
                settingsModel.setSettingMsgSound(isChecked);
                LogUtils.d(TAG, "two:" + isChecked);
            }
        });
        switch_three.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                settingsModel.setSettingMsgVibrate(isChecked);
                LogUtils.d(TAG, "three:" + isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_switch_four:
                // Opens the offline push settings screen on top of this one; this activity stays
                // on the back stack.
                startActivity(new Intent(this, OfflinePushSettingsActivity.class));
                break;
            case R.id.rl_switch_five:
                // Opens the system-side notification settings for this app, choosing the page by
                // device.
                setSystem();
                break;
            // Reached only if a view with this id is routed to this listener; it closes the
            // screen, as the header's back button does.
            case R.id.left_layout:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the system notification settings for this app, falling back to the app details page.
     */
    private void setSystem() {
        Intent intent;
        try {
            intent = new Intent();
            // On the device whose model string is exactly "MI 6", and on devices EasePhoneInfo
            // reports as Huawei, the app details page is opened instead of the notification
            // settings page.
            if ("MI 6".equals(Build.MODEL)) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
            } else if (EasePhoneInfo.isHuaWei()) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
            } else {
                // On every other device the notification settings action is used. The package is
                // passed both under the platform extra key and under the "app_package"/"app_uid"
                // keys, so settings screens that read either form can find the app.
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
                intent.putExtra("android.provider.extra.CHANNEL_ID", getApplicationInfo().uid);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }
}
