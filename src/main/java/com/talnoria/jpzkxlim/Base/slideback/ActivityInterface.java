package com.talnoria.jpzkxlim.Base.slideback;

import android.app.Application;

/**
 * 滑动栏接口
 */
public interface ActivityInterface {
    /**
     * 设置生命周期回调
     */
    public void setActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks);
}
