package com.talnoria.jpzkxlim.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The A-Z index bar of the mass-message friend picker (WholeXActivity); the same bar as
 * OldSidebar, over WholeXAdapter's sections.
 */
public class WholexSidebar extends OldSidebar {

    public WholexSidebar(Context context) {
        super(context);
    }

    public WholexSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
