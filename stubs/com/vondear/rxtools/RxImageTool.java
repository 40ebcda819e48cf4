// Stand-in for RxTools (com.vondear.rxtools): unit conversion with the system display metrics.
package com.vondear.rxtools;

import android.content.res.Resources;

public class RxImageTool {
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
