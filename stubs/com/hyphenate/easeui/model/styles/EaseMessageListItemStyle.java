// Stand-in for the easeui fork (com.hyphenate.easeui.model.styles.EaseMessageListItemStyle): chat row style.
package com.hyphenate.easeui.model.styles;

import android.graphics.drawable.Drawable;

public class EaseMessageListItemStyle {
    private boolean showAvatar;
    private boolean showUserNick;
    private Drawable myBubbleBg;
    private Drawable otherBubbleBg;

    private EaseMessageListItemStyle(Builder builder) {
        showAvatar = builder.showAvatar;
        showUserNick = builder.showUserNick;
        myBubbleBg = builder.myBubbleBg;
        otherBubbleBg = builder.otherBubbleBg;
    }

    public boolean isShowAvatar() { return showAvatar; }
    public void setShowAvatar(boolean showAvatar) { this.showAvatar = showAvatar; }
    public boolean isShowUserNick() { return showUserNick; }
    public void setShowUserNick(boolean showUserNick) { this.showUserNick = showUserNick; }
    /** Background of own bubbles; null means the row's default. */
    public Drawable getMyBubbleBg() { return myBubbleBg; }
    /** Background of other people's bubbles; null means the row's default. */
    public Drawable getOtherBubbleBg() { return otherBubbleBg; }

    public static class Builder {
        private boolean showAvatar = true;
        private boolean showUserNick;
        private Drawable myBubbleBg;
        private Drawable otherBubbleBg;

        public Builder showAvatar(boolean showAvatar) {
            this.showAvatar = showAvatar;
            return this;
        }

        public Builder showUserNick(boolean showUserNick) {
            this.showUserNick = showUserNick;
            return this;
        }

        public Builder myBubbleBg(Drawable myBubbleBg) {
            this.myBubbleBg = myBubbleBg;
            return this;
        }

        /** (sic) the callers spell it "Buddle". */
        public Builder otherBuddleBg(Drawable otherBubbleBg) {
            this.otherBubbleBg = otherBubbleBg;
            return this;
        }

        public EaseMessageListItemStyle build() {
            return new EaseMessageListItemStyle(this);
        }
    }
}
