// Stand-in for RxTools (com.vondear.rxtools.view.dialog.dialogWheel): wheel adapter over a String array.
package com.vondear.rxtools.view.dialog.dialogWheel;

import android.content.Context;

public class ListStrWheelAdapter implements WheelViewAdapter {
    private final String[] items;

    /** A null array shows an empty wheel. */
    public ListStrWheelAdapter(Context context, String[] items) {
        this.items = items == null ? new String[0] : items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        return index >= 0 && index < items.length ? items[index] : "";
    }
}
