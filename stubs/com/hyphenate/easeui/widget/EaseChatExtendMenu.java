// Stand-in for the easeui fork (com.hyphenate.easeui.widget.EaseChatExtendMenu): only its listener interface is used.
package com.hyphenate.easeui.widget;

import android.view.View;

public final class EaseChatExtendMenu {
    private EaseChatExtendMenu() {
    }

    /** Click on an item of the "+" panel; itemId is the id it was registered with. */
    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }
}
