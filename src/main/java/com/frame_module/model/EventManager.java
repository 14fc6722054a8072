/*
 * Lazily created singleton that posts EventMessage objects to the default EventBus. sendMessage
 * leaves the tag null and puts the text in obj.
 */
package com.frame_module.model;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description: 发送 EventBus 消息
 */
public class EventManager {
    private static EventManager instance;

    public static EventManager getInstance() {
        synchronized (EventManager.class) {
            if (instance == null) {
                instance = new EventManager();
            }
            return instance;
        }
    }

    public void sendMessage(int type, String msg) {
        EventBus.getDefault().post(new EventMessage(null, type, msg));
    }
}
