// Stand-in for the easeui fork (com.hyphenate.easeui.domain.EaseUser): user profile bean.
package com.hyphenate.easeui.domain;

public class EaseUser {
    private final String username;
    private String nickname;
    private String avatar;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    /** The nickname, or the user name when no nickname is set. */
    public String getNickname() {
        return nickname == null || nickname.isEmpty() ? username : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /** Avatar URL (or a drawable id as text), null when unknown. */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        return getNickname();
    }
}
