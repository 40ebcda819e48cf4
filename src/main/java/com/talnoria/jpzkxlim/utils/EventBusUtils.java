package com.talnoria.jpzkxlim.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The default EventBus behind three calls. register is idempotent.
 */
public class EventBusUtils {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void sendEvent(EventBusMessage event) {
        EventBus.getDefault().post(event);
    }
}
