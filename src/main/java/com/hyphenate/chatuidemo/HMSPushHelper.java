package com.hyphenate.chatuidemo;

import android.app.Activity;

import com.hyphenate.util.EMLog;

/**
 * Stand-in for the phone maker's push registration (Huawei push token): the vendor push service is
 * not part of this build, so getHMSToken only logs that no token is requested. Chat messages still
 * arrive through the chat service's own connection.
 */
public class HMSPushHelper {

    private static final String TAG = "HMSPushHelper";
    private static final HMSPushHelper INSTANCE = new HMSPushHelper();

    private HMSPushHelper() {
    }

    public static HMSPushHelper getInstance() {
        return INSTANCE;
    }

    public void getHMSToken(Activity activity) {
        EMLog.d(TAG, "vendor push not available, no push token requested");
    }
}
