// Stand-in for the easeui fork (com.hyphenate.easeui.domain.EaseAvatarOptions): avatar style; 0 means "not set".
package com.hyphenate.easeui.domain;

public class EaseAvatarOptions {
    /** 0 default, 1 circle, 2 rounded rectangle (see EaseImageView). */
    private int avatarShape;
    private int avatarBorderWidth;
    private int avatarBorderColor;
    private int avatarRadius;

    public int getAvatarShape() { return avatarShape; }
    public void setAvatarShape(int avatarShape) { this.avatarShape = avatarShape; }
    public int getAvatarBorderWidth() { return avatarBorderWidth; }
    public void setAvatarBorderWidth(int avatarBorderWidth) { this.avatarBorderWidth = avatarBorderWidth; }
    public int getAvatarBorderColor() { return avatarBorderColor; }
    public void setAvatarBorderColor(int avatarBorderColor) { this.avatarBorderColor = avatarBorderColor; }
    public int getAvatarRadius() { return avatarRadius; }
    public void setAvatarRadius(int avatarRadius) { this.avatarRadius = avatarRadius; }
}
