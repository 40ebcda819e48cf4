// Stand-in for RxTools (com.vondear.rxtools): screen metrics.
package com.vondear.rxtools;

import android.content.Context;

public class RxDeviceTool {
    /** Screen width in px. */
    public static int getScreenWidths(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
