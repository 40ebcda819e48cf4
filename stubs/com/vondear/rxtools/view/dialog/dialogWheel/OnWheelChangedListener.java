// Stand-in for RxTools (com.vondear.rxtools.view.dialog.dialogWheel): wheel change callback.
package com.vondear.rxtools.view.dialog.dialogWheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
