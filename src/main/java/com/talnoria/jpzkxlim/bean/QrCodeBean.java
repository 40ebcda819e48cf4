package com.talnoria.jpzkxlim.bean;

/**
 * Scanned QR text {"type":1,"id":userId} (a user) or {"type":2,"id":groupId} (a group).
 */
public class QrCodeBean {

    private int type;
    private String id;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
