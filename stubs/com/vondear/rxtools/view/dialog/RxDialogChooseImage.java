// Stand-in for RxTools (com.vondear.rxtools.view.dialog): image-source dialog; only the type is used.
package com.vondear.rxtools.view.dialog;

import android.app.Dialog;
import android.content.Context;

public class RxDialogChooseImage extends Dialog {
    public RxDialogChooseImage(Context context) {
        super(context);
    }
}
