package com.frame_module.model;

/**
 * @Description: EventBus 消息：type 为消息类型（1 用户信息更新，2 登录完成，24 用户失效），obj 为附带数据
 */
public class EventMessage {
    public final String tag;
    public final int type;
    public final Object obj;

    /**
     * All fields are final, so a message cannot change after it is posted.
     */
    public EventMessage(String tag, int type, Object obj) {
        this.tag = tag;
        this.type = type;
        this.obj = obj;
    }
}
