// Stand-in for PictureSelector 2.x (com.luck.picture.lib.tools): short toasts.
package com.luck.picture.lib.tools;

import android.content.Context;
import android.widget.Toast;

public class ToastManage {
    public static void s(Context context, String s) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Toast.makeText(app, s, Toast.LENGTH_SHORT).show();
    }
}
