package com.common.http;

/**
 * @Description: 请求类型对应的服务器方法名（HttpTask 加上服务器地址与 ".do"）
 */
public class InterfaceNameHandler {

    /**
     * Cuts a fixed 13-character prefix without checking it, so every TaskType name must begin with
     * "TaskOrMethod_".
     */
    public static String getMethodName(TaskType type) {
        // TaskOrMethod_UserLogin -> UserLogin
        return type.name().substring("TaskOrMethod_".length());
    }
}
