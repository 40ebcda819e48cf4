// Stand-in for RxTools (com.vondear.rxtools.view.dialog.dialogWheel): what a WheelView shows.
package com.vondear.rxtools.view.dialog.dialogWheel;

public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
