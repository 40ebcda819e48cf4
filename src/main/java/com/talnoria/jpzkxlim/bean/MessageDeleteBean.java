package com.talnoria.jpzkxlim.bean;

import com.hyphenate.chat.EMMessage;

/**
 * Event inside the message adapter: take this message out of the list, and whether to refresh.
 */
public class MessageDeleteBean {

    private final EMMessage message;
    private final boolean refresh;

    public MessageDeleteBean(EMMessage message, boolean refresh) {
        this.message = message;
        this.refresh = refresh;
    }

    public EMMessage getMessage() {
        return message;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
