// Stand-in for the xheng country picker (com.xheng.country): view holder of a letter row.
package com.xheng.country;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class LetterHolder extends RecyclerView.ViewHolder {
    /** The row itself when it is a TextView, else its first TextView descendant. */
    public final TextView textView;

    public LetterHolder(View itemView) {
        super(itemView);
        textView = findText(itemView);
    }

    private static TextView findText(View v) {
        if (v instanceof TextView) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }
}
