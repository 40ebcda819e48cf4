package com.talnoria.jpzkxlim.bean;

/**
 * One group notice: parsed from the decrypted text of a message in the group-notice
 * conversation ({"group_id","group_name","group_portrait","msg"}), content keeps that text.
 */
public class GroupNotifyBean {

    private String group_id;
    private String group_name;
    private String group_portrait;
    private String msg;
    private String content;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGroup_portrait() {
        return group_portrait;
    }

    public void setGroup_portrait(String group_portrait) {
        this.group_portrait = group_portrait;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
