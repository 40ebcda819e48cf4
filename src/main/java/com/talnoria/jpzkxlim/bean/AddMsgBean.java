/*
 * Holds a user id and a message id as one pair; both start as empty strings, and the two-argument
 * constructor sets both at once.
 */
package com.talnoria.jpzkxlim.bean;

public class AddMsgBean {
    private String userid = "";
    private String mesasageId = "";

    public AddMsgBean() {

    }

    public AddMsgBean(String userid, String mesasageId) {
        this.userid = userid;
        this.mesasageId = mesasageId;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getMesasageId() {
        return mesasageId;
    }

    public void setMesasageId(String mesasageId) {
        this.mesasageId = mesasageId;
    }
}
