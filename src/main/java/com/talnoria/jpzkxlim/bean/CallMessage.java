/*
 * Carries the nickname, portrait and user id of one call party as public fields, which the getters
 * and setters read and write directly.
 */
package com.talnoria.jpzkxlim.bean;

public class CallMessage {
    public String EMUserNikeName;
    public String EMUserPortrait;
    public String EMUserID;

    /**
     * Stores the three values as given; there is no no-argument constructor, so every instance is
     * built with all three.
     */
    public CallMessage(String EMUserNikeName, String EMUserPortrait, String EMUserID) {
        this.EMUserNikeName = EMUserNikeName;
        this.EMUserPortrait = EMUserPortrait;
        this.EMUserID = EMUserID;
    }

    public String getEMUserNikeName() {
        return EMUserNikeName;
    }

    public void setEMUserNikeName(String EMUserNikeName) {
        this.EMUserNikeName = EMUserNikeName;
    }

    public String getEMUserPortrait() {
        return EMUserPortrait;
    }

    public void setEMUserPortrait(String EMUserPortrait) {
        this.EMUserPortrait = EMUserPortrait;
    }

    public String getEMUserID() {
        return EMUserID;
    }

    public void setEMUserID(String EMUserID) {
        this.EMUserID = EMUserID;
    }
}
