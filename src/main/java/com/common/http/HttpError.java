/*
 * Checked exception that carries a server business error code next to its message.
 */
package com.common.http;

/**
 * @Description: 服务器返回的业务错误（如 101 第三方账号未绑定），带错误码，消息为服务器的 msg
 */
public class HttpError extends Exception {
    private final int code;

    public HttpError(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
