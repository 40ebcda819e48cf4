// Stand-in for the xheng popup (com.xheng.popup.EasyPopup): only the type is used.
package com.xheng.popup;

import android.content.Context;
import android.widget.PopupWindow;

public class EasyPopup extends PopupWindow {
    public EasyPopup(Context context) {
        super(context);
    }
}
