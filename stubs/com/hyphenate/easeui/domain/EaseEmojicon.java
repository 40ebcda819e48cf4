// Stand-in for the easeui fork (com.hyphenate.easeui.domain.EaseEmojicon): emoji / sticker bean.
package com.hyphenate.easeui.domain;

public class EaseEmojicon {
    public enum Type {
        /** small emoji typed into the text */
        NORMAL,
        /** sticker sent as its own message */
        BIG_EXPRESSION
    }

    private int icon;
    private int bigIcon;
    private String emojiText;
    private String name;
    private Type type;
    /** App-defined kind: 0 built-in sticker, 1 the "+" tile, 2 cached custom image. */
    private int typeImg;
    private String identityCode;
    private String iconPath;
    private String bigIconPath;

    public EaseEmojicon(int icon, String emojiText, Type type) {
        this.icon = icon;
        this.emojiText = emojiText;
        this.type = type;
    }

    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
    public int getBigIcon() { return bigIcon; }
    public void setBigIcon(int bigIcon) { this.bigIcon = bigIcon; }
    public String getEmojiText() { return emojiText; }
    public void setEmojiText(String emojiText) { this.emojiText = emojiText; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Type getType() { return type; }
    public void setType(Type type) { this.type = type; }
    public int getTypeImg() { return typeImg; }
    public void setTypeImg(int typeImg) { this.typeImg = typeImg; }
    public String getIdentityCode() { return identityCode; }
    public void setIdentityCode(String identityCode) { this.identityCode = identityCode; }
    public String getIconPath() { return iconPath; }
    public void setIconPath(String iconPath) { this.iconPath = iconPath; }
    public String getBigIconPath() { return bigIconPath; }
    public void setBigIconPath(String bigIconPath) { this.bigIconPath = bigIconPath; }
}
