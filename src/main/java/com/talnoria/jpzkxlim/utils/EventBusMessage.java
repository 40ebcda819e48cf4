package com.talnoria.jpzkxlim.utils;

import android.widget.TextView;

/**
 * The app's one EventBus event: a code saying what happened, optional data of type T and an
 * optional view to update. Codes in use: 273 (Boolean, group avatar changed), 546 (stop the mute
 * countdown), 819 (GroupUserBean.DataBean + the mute banner: start the countdown), 1638 (String
 * friend id: friend deleted), 1911 (refresh the chat list), 2184 (String conversation id: remove
 * it from the chat list).
 */
public class EventBusMessage<T> {

    private final int code;
    private final T data;
    private final TextView view;

    public EventBusMessage(int code) {
        this(code, null, null);
    }

    public EventBusMessage(int code, T data) {
        this(code, data, null);
    }

    public EventBusMessage(int code, T data, TextView view) {
        this.code = code;
        this.data = data;
        this.view = view;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public TextView getView() {
        return view;
    }
}
