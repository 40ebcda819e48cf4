package com.talnoria.jpzkxlim.view.CustomJzvd;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * The video player view of VideoActivity: the served JzvdStd, which already offers setUp(url,
 * title), the thumbnail view and the controls the screen uses.
 */
public class MyJzvdStd extends JzvdStd {

    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
