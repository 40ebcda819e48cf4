/*
 * Notifier for incoming chat messages that keeps the base EaseNotifier handling and then logs the
 * string form of each non-null message under the JpzNotifier tag.
 */
package com.talnoria.jpzkxlim.Notif;

import android.content.Context;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseNotifier;
import com.talnoria.jpzkxlim.utils.LogUtils;

public class JpzNotifier extends EaseNotifier {
    private static final String TAG = "JpzNotifier";

    public JpzNotifier(Context cxt) {
        super(cxt);
    }

    @Override
    protected void handleMessage(EMMessage message) {
        super.handleMessage(message);

        if (message != null){
            LogUtils.e(TAG, "message:" + message.toString());
        }

    }
}
