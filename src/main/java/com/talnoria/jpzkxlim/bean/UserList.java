package com.talnoria.jpzkxlim.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The message ids of a multi-forward (Intent extra "forward_msg_list").
 */
public class UserList implements Serializable {

    private List<String> messageList = new ArrayList<>();

    public List<String> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<String> messageList) {
        this.messageList = messageList;
    }
}
